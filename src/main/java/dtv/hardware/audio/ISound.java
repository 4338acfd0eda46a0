package dtv.hardware.audio;

/**
 * Plays sound.
 * 
 *
 */
public interface ISound {
    /**
     * Play the sound reference by the implementor.
     */
    void play();
}
