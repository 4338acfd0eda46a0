package dtv.hardware.audio;

import dtv.util.FileUtils;
import dtv.util.config.UrlConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Sound initialized using a file (or resource).
 *
 */
class FileSound extends ClipSound {

    /**
     * A null stream gives a null clip, which ClipSound treats as a silent sound.
     */
    private static Clip buildClip(AudioInputStream argStream) throws LineUnavailableException, IOException {
        Clip clip = null;
        if (argStream != null) {
            Clip loadingClip = AudioSystem.getClip();
            // open loads all of the audio data into the clip, so the whole sound is held in memory
            // after this.
            loadingClip.open(argStream);
            clip = loadingClip;
        }
        return clip;
    }

    /**
     * Ctor.
     *
     * @param argStream audio source
     * @throws LineUnavailableException exception
     * @throws IOException exception
     */
    FileSound(AudioInputStream argStream) throws LineUnavailableException, IOException {
        super(buildClip(argStream));
    }

    /**
     * Ctor.
     *
     * @param argSoundFile audio source
     * @throws MalformedURLException exception
     * @throws LineUnavailableException exception
     * @throws IOException exception
     * @throws UnsupportedAudioFileException exception
     */
    FileSound(File argSoundFile) throws MalformedURLException, LineUnavailableException, IOException, UnsupportedAudioFileException {
        // The file is read through its URL stream; a null file throws a NullPointerException
        // rather than one of the declared exceptions.
        this(argSoundFile.toURI().toURL().openStream());
    }

    /**
     * Ctor.
     *
     * @param argStream audio source
     * @throws LineUnavailableException exception
     * @throws IOException exception
     * @throws UnsupportedAudioFileException exception
     */
    FileSound(InputStream argStream) throws LineUnavailableException, IOException, UnsupportedAudioFileException {
        // Decoding errors are logged by AudioMgr and rethrown to the caller.
        this(AudioMgr.loadAudioInputStream(argStream));
    }

    /**
     * Ctor.
     *
     * @param argSoundFileName name of a resource, or a URL, holding the audio data
     * @throws FileNotFoundException exception
     * @throws LineUnavailableException exception
     * @throws IOException exception
     * @throws UnsupportedAudioFileException exception
     */
    FileSound(String argSoundFileName) throws FileNotFoundException, LineUnavailableException, IOException, UnsupportedAudioFileException {
        // A name that exists as a resource is read from there first; otherwise the name is treated
        // as a URL through UrlConfig.
        this(FileUtils.existsResource(argSoundFileName)
                ? FileUtils.getInputStream(argSoundFileName, true)
                : new UrlConfig(argSoundFileName).getUrl().openStream());
    }
}
