package dtv.hardware.audio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class encapsulates methods to play audio signals.
 *
 * <p>Sound objects may be played in these ways:
 *
 * <ol>
 *   <li><code>AudioMgr.play(File)</code> will play a {@code File} object over the sound
 *       card.
 *   <li><code>AudioMgr.play(String)</code> will play a {@code File} object over the
 *       sound card.
 *   <li><code>AudioMgr.play(String)</code> will play a specified waveform over the sound
 *       card. Specify the waveform in the <code>WaveFormType</code> enumeration.
 * </ol>
 *
 * @see #play(File)
 * @see #play(WaveFormType, float, float, float, int)
 * @see #play(String)
 */
public class AudioMgr {
    private static final Logger logger_ = LogManager.getLogger(AudioMgr.class);
    private static final WaveFormType defaultWaveformType_ = WaveFormType.SINE;
    /**
     * The value is 41000 samples per second, as its comment reads, and is the rate used for every
     * beep.
     */
    private static final float defaultSampleRate_ = 41E3f; /* 41 Khz. */
    private static final float defaultAmplitude_ = .7f;
    private static final AudioPlayer player_ = new AudioPlayer();
    /**
     * Neither static nor volatile guarantees ordering here; a change made on one thread is only
     * read by the calling thread's next play or playAsync.
     */
    private static boolean playSounds_ = true;

    /**
     * Play beep sound.
     *
     * @param argSignalFrequency frequency of the signal.
     * @param argDuration duration in milliseconds.
     */
    public static void beep(float argSignalFrequency, int argDuration) {
        // Sounds come from the Sound cache, so repeated beeps with the same frequency and duration
        // reuse one generated sound.
        ISound beep =
                Sound.create(
                        defaultWaveformType_,
                        defaultSampleRate_,
                        argSignalFrequency,
                        defaultAmplitude_,
                        argDuration);
        // beep ignores the playSounds_ flag, unlike every play method, so it sounds even after
        // setPlaySounds(false).
        player_.playAsync(beep);
    }

    /**
     * Initialization hook; currently does nothing.
     */
    public static void init() {
    }

    /**
     * Play a sound file and block until completed.
     *
     * @param soundFile A reference to a {@link File} to be played.
     */
    public static void play(File soundFile) {
        // A null file or disabled sound returns at once without creating or caching anything.
        if (soundFile == null || !playSounds_) {
            return;
        }

        ISound sound = Sound.create(soundFile);
        player_.play(sound);
    }

    /**
     * Play sound and block until completed.
     *
     * @param argSound used to play sound
     * @see #play(File)
     */
    public static void play(ISound argSound) {
        if (argSound == null || !playSounds_) {
            return;
        }

        player_.play(argSound);
    }

    /**
     * Play a sound file and block until completed.
     *
     * @param argDescription a String describing a sound to be generated or a
     *        path to a physical file.
     * @see #play(File)
     */
    public static void play(String argDescription) {
        // Strings starting with "*," describe a generated waveform; any other string is looked up
        // as a resource or URL by Sound.create.
        if (argDescription == null || !playSounds_) {
            return;
        }

        ISound sound = Sound.create(argDescription);
        player_.play(sound);
    }

    /**
     * Generates and plays a sound and block until completed.
     *
     * <p>
     * This method plays a sound at the specified WaveForm and blocks until the sound is
     * done playing.
     *
     * @param argWaveformType See {@link WaveFormType}.
     * @param argSampleRate In Hz (recommend 41000).
     * @param argSignalFrequency In the case of a complex waveform, this is usually the
     *        fundamental frequency.
     * @param argAmplitude value between 0 and 1.
     * @param argDuration in milliseconds.
     */
    public static void play(
            WaveFormType argWaveformType, float argSampleRate, float argSignalFrequency, float argAmplitude, int argDuration) {
        if (!playSounds_) {
            return;
        }

        ISound sound = Sound.create(argWaveformType, argSampleRate, argSignalFrequency, argAmplitude, argDuration);
        player_.play(sound);
    }

    /**
     * Play a sound file and return once queued.
     *
     * @param soundFile A reference to a {@link File} to be played.
     */
    public static void playAsync(File soundFile) {
        if (soundFile == null || !playSounds_) {
            return;
        }

        ISound sound = Sound.create(soundFile);
        player_.playAsync(sound);
    }

    /**
     * Play sound and return once queued.
     *
     * @param argSound used to play sound
     * @see #play(File)
     */
    public static void playAsync(ISound argSound) {
        if (argSound == null || !playSounds_) {
            return;
        }

        player_.playAsync(argSound);
    }

    /**
     * Play a sound file and return once queued.
     *
     * @param argDescription a String describing a sound to be generated or a
     *        path to a physical file.
     * @see #playAsync(File)
     */
    public static void playAsync(String argDescription) {
        if (argDescription == null || !playSounds_) {
            return;
        }

        ISound sound = Sound.create(argDescription);
        player_.playAsync(sound);
    }

    /**
     * Generates and plays a sound and return once queued.
     *
     * @param argWaveformType See {@link WaveFormType}.
     * @param argSampleRate In Hz (recommend 41000).
     * @param argSignalFrequency In the case of a complex waveform, this is usually the
     *        fundamental frequency.
     * @param argAmplitude value between 0 and 1.
     * @param argDuration in milliseconds.
     */
    public static void playAsync(
            WaveFormType argWaveformType, float argSampleRate, float argSignalFrequency, float argAmplitude, int argDuration) {
        if (!playSounds_) {
            return;
        }

        ISound sound = Sound.create(argWaveformType, argSampleRate, argSignalFrequency, argAmplitude, argDuration);
        player_.playAsync(sound);
    }

    /**
     * Allows the application to explicitly disable sounds in the event the system
     * running the application does not have access to the Java Sound API.
     *
     * @param newValue {@code true} to enable sound generation; {@code false} to prevent
     *        audible playback.
     */
    public static void setPlaySounds(boolean newValue) {
        playSounds_ = newValue;
    }

    /**
     * Prepares an AudioInputStream to be played.
     *
     * @return AudioInputStream
     * @param soundFile a file containing audio data
     * @throws IOException, UnsupportedAudioFileException
     */
    static AudioInputStream loadAudioInputStream(File soundFile) throws UnsupportedAudioFileException, IOException {
        try {
            return AudioSystem.getAudioInputStream(soundFile);
        } catch (IOException ex) {
            // Logged here and then rethrown, so callers see the same exception after the warning.
            logger_.warn("problem reading audio file:" + soundFile.toString(), ex);
            throw ex;
        } catch (UnsupportedAudioFileException ex) {
            logger_.warn("unsupported audio format:" + soundFile.toString(), ex);
            throw ex;
        }
    }

    /**
     * Prepares an AudioInputStream to be played.
     *
     * @return AudioInputStream
     * @param argStream input stream of audio data
     * @throws IOException, UnsupportedAudioFileException
     */
    static AudioInputStream loadAudioInputStream(InputStream argStream) throws UnsupportedAudioFileException, IOException {
        try {
            return AudioSystem.getAudioInputStream(argStream);
        } catch (IOException ex) {
            logger_.warn("problem reading audio stream", ex);
            throw ex;
        } catch (UnsupportedAudioFileException ex) {
            logger_.warn("unsupported audio format", ex);
            throw ex;
        }
    }

    /**
     * Prepares an AudioInputStream to be played.
     *
     * @return AudioInputStream
     * @param soundFile a file containing audio data
     * @throws IOException, UnsupportedAudioFileException
     */
    static AudioInputStream loadAudioInputStream(URL soundFile) throws UnsupportedAudioFileException, IOException {
        try {
            return AudioSystem.getAudioInputStream(soundFile);
        } catch (IOException ex) {
            logger_.warn("problem reading audio file:" + soundFile.toString(), ex);
            throw ex;
        } catch (UnsupportedAudioFileException ex) {
            logger_.warn("unsupported audio format:" + soundFile.toString(), ex);
            throw ex;
        }
    }

    /**
     * Simple runnable used to play a sound.
     */
    private static class AudioJob implements Runnable {
        private final ISound _sound;

        private AudioJob(ISound argSound) {
            _sound = argSound;
        }

        /**
         * Play the specified sound.
         */
        @Override
        public void run() {
            _sound.play();
        }
    }

    /**
     * Thread safe asynchronous sound player that relies on single thread to play all
     * sounds.
     */
    private static class AudioPlayer {
        /**
         * One worker thread keeps all sounds in order, so a blocking play waits behind every sound
         * queued earlier with playAsync.
         */
        private final ExecutorService _soundExecutor = Executors.newSingleThreadExecutor((argR) -> {
            Thread thread = new Thread(argR, "AudioPlayer");
            thread.setPriority(Thread.MAX_PRIORITY);
            // Daemon so a pending or playing sound never keeps the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        });

        /**
         * Ctor.
         */
        private AudioPlayer() {
            // On shutdown, running sounds are interrupted and queued ones are dropped.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                logger_.debug("Shutting down AudioPlayer.");
                _soundExecutor.shutdownNow();
            }));

        }

        /**
         * Plays sound using single thread.  Waits for the play request to
         * complete(finish playing).
         *
         * @param argSound instance used to make sound
         */
        public void play(ISound argSound) {
            Future<?> soundJobFuture = _soundExecutor.submit(new AudioJob(argSound));
            try {
                // Blocks the caller until this sound and all earlier queued sounds have finished
                // playing.
                soundJobFuture.get();
            } catch (InterruptedException | ExecutionException ex) {
                // An interrupt of the caller is logged and swallowed, so the interrupt flag is not
                // restored.
                logger_.warn("An exception occurred when playing audio.", ex);
            }
        }

        /**
         * Plays sound using single thread.  Returns once play request has been submitted.
         *
         * @param argSound instance used to make sound
         */
        public void playAsync(ISound argSound) {
            // Returns at once; any exception from the job is lost because execute has no Future to
            // report it.
            _soundExecutor.execute(new AudioJob(argSound));
        }
    }
}
