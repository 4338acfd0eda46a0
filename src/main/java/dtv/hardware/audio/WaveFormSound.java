/*
 * Builds a playable sound from one or more generated tones. The tones are either passed in
 * directly or parsed from a comma-separated definition. Each WaveFormTone renders its samples
 * once, at construction, through an Oscillator into 16-bit stereo PCM bytes. prepareClips then
 * turns the tones into clips: when all tones share one audio format their bytes are joined into a
 * single clip, otherwise each tone gets its own clip. The resulting list is fixed after
 * construction, and play() and close() act on each clip in list order.
 */
package dtv.hardware.audio;

import dtv.util.ArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class WaveFormSound implements ISound, AutoCloseable {
    private static final Logger logger_ = LogManager.getLogger(WaveFormSound.class);
    private static final WaveFormType DEFAULT_WAVEFORM_TYPE = WaveFormType.SINE;
    private static final float DEFAULT_SAMPLE_RATE = 41000.0f;
    private static final float DEFAULT_FREQUENCY = 1000.0f;
    private static final float DEFAULT_AMPLITUDE = 0.7f;
    private static final int DEFAULT_DURATION = 1000;

    /**
     * Holds one clip when every tone shares an audio format, otherwise one clip per tone in
     * definition order; set once in the constructor.
     */
    private final List<ClipSound> clips_;

    /**
     * Opens a new system clip on the whole byte array in the given format; if no line is available
     * the error is logged and null is returned.
     */
    private static Clip buildClip(AudioFormat argFormat, byte[] argData) {
        try {
            Clip loadingClip = AudioSystem.getClip();
            loadingClip.open(argFormat, argData, 0, argData.length);

            return loadingClip;
        } catch (LineUnavailableException ex) {
            logger_.warn("An error occurred when preparing tone data.", ex);
            return null;
        }
    }

    /**
     * Compares each tone's format with the one before it, so a mismatch anywhere returns false;
     * lists of zero or one tone count as consistent.
     */
    private static boolean hasConsistentAudioFormat(List<WaveFormTone> argTones) {
        if (argTones.size() > 1) {
            AudioFormat lastFormat = null;

            for (WaveFormTone tone : argTones) {
                AudioFormat format = tone.getAudioFormat();

                if (lastFormat != null && !lastFormat.matches(format)) {
                    return false;
                }

                lastFormat = format;
            }
        }

        return true;
    }

    private static List<ClipSound> prepareClips(List<WaveFormTone> argTones) {
        if (hasConsistentAudioFormat(argTones)) {
            AudioFormat format = null;
            byte[] soundBytes = new byte[0];

            // Tone bytes are appended in list order, so the single clip plays the tones back to
            // back; format ends as the last tone's, which matches all the others on this branch.
            for (WaveFormTone tone : argTones) {
                format = tone.getAudioFormat();
                soundBytes = ArrayUtils.combine(soundBytes, tone.getToneBytes());
            }

            Clip clip = buildClip(format, soundBytes);
            ClipSound clipSound = new ClipSound(clip);

            return Collections.singletonList(clipSound);
        } else {
            // Mixed formats cannot share one clip, so each tone gets its own clip, kept in
            // definition order.
            List<ClipSound> clips = new ArrayList<>();

            for (WaveFormTone tone : argTones) {
                Clip clip = buildClip(tone.getAudioFormat(), tone.getToneBytes());
                ClipSound clipSound = new ClipSound(clip);

                clips.add(clipSound);
            }

            return clips;
        }
    }

    /* The definition is comma-separated; each tone is given as type, sample rate, frequency, amplitude and
     * duration, optionally preceded by "*". Missing or invalid values fall back to the defaults. */
    private static List<WaveFormTone> prepareTones(String argDefinition) {
        List<WaveFormTone> toneList = new ArrayList<>();

        int index = 0;
        String[] splits = argDefinition.split(",");

        // Each pass consumes one optional "*" and then five fields, so the index advances by at
        // least five and the loop ends. For example "*,SQUARE,8000,440,0.5,200,SINE" gives a
        // square tone with those values, then a SINE tone with the default rate, frequency,
        // amplitude and duration.
        while (index < splits.length) {
            WaveFormType waveformType = DEFAULT_WAVEFORM_TYPE;
            float sampleRate = DEFAULT_SAMPLE_RATE;
            float signalFrequency = DEFAULT_FREQUENCY;
            float amplitude = DEFAULT_AMPLITUDE;
            int duration = DEFAULT_DURATION;

            if ("*".equals(splits[index].trim())) {
                ++index;
            }
            // A blank or unreadable field keeps its default and is logged with its index, so one
            // bad field never drops the tone.
            if (index < splits.length && splits[index].trim().length() > 0) {
                try {
                    waveformType = WaveFormType.valueOf(splits[index]);
                } catch (Exception ex) {
                    logger_.error("CAUGHT EXCEPTION with (" + argDefinition + ") on param " + index, ex);
                }
            }
            ++index;
            if (index < splits.length && splits[index].trim().length() > 0) {
                try {
                    sampleRate = Float.parseFloat(splits[index]);
                } catch (NumberFormatException ex) {
                    logger_.error("CAUGHT EXCEPTION with (" + argDefinition + ") on param " + index, ex);
                }
            }
            ++index;
            if (index < splits.length && splits[index].trim().length() > 0) {
                try {
                    signalFrequency = Float.parseFloat(splits[index]);
                } catch (NumberFormatException ex) {
                    logger_.error("CAUGHT EXCEPTION with (" + argDefinition + ") on param " + index, ex);
                }
            }
            ++index;
            if (index < splits.length && splits[index].trim().length() > 0) {
                try {
                    amplitude = Float.parseFloat(splits[index]);
                } catch (NumberFormatException ex) {
                    logger_.error("CAUGHT EXCEPTION with (" + argDefinition + ") on param " + index, ex);
                }
            }
            ++index;
            if (index < splits.length && splits[index].trim().length() > 0) {
                try {
                    duration = Integer.parseInt(splits[index]);
                } catch (NumberFormatException ex) {
                    logger_.error("CAUGHT EXCEPTION with (" + argDefinition + ") on param " + index, ex);
                }
            }
            ++index;

            toneList.add(new WaveFormTone(waveformType, sampleRate, signalFrequency, amplitude, duration));
        }

        return toneList;
    }

    /**
     * Parses the definition and builds the clips immediately, so all tone data is generated here.
     */
    WaveFormSound(String argDefinition) {
        List<WaveFormTone> tones = prepareTones(argDefinition);
        clips_ = prepareClips(tones);
    }

    /**
     * Wraps a single tone, so the sound always has exactly one clip.
     */
    WaveFormSound(WaveFormType argWaveformType, float argSampleRate, float argSignalFrequency, float argAmplitude, int argDuration) {
        List<WaveFormTone> tones = Collections.singletonList(new WaveFormTone(argWaveformType, argSampleRate, argSignalFrequency, argAmplitude, argDuration));
        clips_ = prepareClips(tones);
    }

    @Override
    public void close() throws Exception {
        for (ClipSound sound : clips_) {
            sound.close();
        }
    }

    @Override
    public void play() {
        for (ClipSound sound : clips_) {
            sound.play();
        }
    }

    /**
     * One tone rendered to PCM bytes at construction; prepareClips reads its format and bytes.
     */
    private static class WaveFormTone {
        private final AudioFormat _audioFormat;
        private final byte[] _toneBytes;

        public WaveFormTone(WaveFormType argWaveformType, float argSampleRate, float argSignalFrequency, float argAmplitude, int argDuration) {
            // Duration is in milliseconds: 4 bytes per frame times rate/1000 equals rate/250.
            int bytesNeeded = (int) (argDuration * (argSampleRate / 250.0f));
            // Trims to whole 4-byte frames; for example, 1 ms at 1500 Hz gives 6 bytes, which is
            // cut to 4, a single frame.
            bytesNeeded -= bytesNeeded % 4;

            byte[] toneBytes = new byte[bytesNeeded];

            // Signed 16-bit little-endian PCM with two channels, so each frame is the 4 bytes used
            // in the size above, and the frame rate equals the sample rate.
            _audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, argSampleRate, 16, 2, 4, argSampleRate,
                    false);

            // Try-with-resources closes the oscillator; an IOException leaves this tone with no
            // bytes rather than failing the whole sound.
            try (AudioInputStream oscillator = new Oscillator(argWaveformType, argSignalFrequency, argAmplitude,
                    _audioFormat, -1)) {
                oscillator.read(toneBytes);
            } catch (IOException ex) {
                logger_.warn("An error occurred when generating tone data.", ex);
                toneBytes = new byte[0];
            }
            _toneBytes = toneBytes;
        }

        private AudioFormat getAudioFormat() {
            return _audioFormat;
        }

        private byte[] getToneBytes() {
            return _toneBytes;
        }
    }
}
