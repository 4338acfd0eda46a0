package dtv.hardware.audio;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Returns instances of ISound based on the caller specified properties.
 *
 */
public class Sound {
    private static final Logger logger_ = LogManager.getLogger(Sound.class);
    /**
     * Holds at most 10 sounds; File, String and waveform keys all share that limit.
     */
    private static Cache<Object, ISound> soundMap_ =
            CacheBuilder.newBuilder()
                    .maximumSize(10L)
                    .removalListener((argNotification) -> {
                        ISound evictedValue = (ISound) argNotification.getValue();
                        if (evictedValue instanceof AutoCloseable) {
                            try {
                                (AutoCloseable.class.cast(evictedValue)).close();
                            } catch (Exception ex) {
                                logger_.warn("An exception occurred when closing a sound object.", ex);
                            }
                        }
                    })
                    .build();

    /**
     * Creates an instance of {@link ISound} using the specified file.
     *
     * @param argSoundFile file/path to an audio file
     * @return {@link ISound}
     */
    public static ISound create(File argSoundFile) {
        // The check and the put are separate steps, so two threads can both build the same sound
        // and the later put replaces the earlier one.
        ISound s = soundMap_.getIfPresent(argSoundFile);
        if (s == null) {
            try {
                s = new FileSound(argSoundFile);
            } catch (LineUnavailableException | IOException | UnsupportedAudioFileException ex) {
                logger_.warn("An exception occurred when loading file [" + argSoundFile + "].  This sound cannot be played.",
                        ex);
                // A sound that fails to load is cached as silent, so it is not loaded again until
                // that entry is evicted.
                s = new NullSound();
            }
            soundMap_.put(argSoundFile, s);
        }
        return s;
    }

    /**
     * Factory method which attempts to return a sound based on the provided definition
     * String.
     *
     * @param argSoundDefinition it either identifies a resource to pull from the
     * class-path (or a URL); or, when it starts with "*,", it defines sound
     * characteristics (type of sound, sampling rate, duration, etc.)
     * @return {@link ISound}
     */
    public static ISound create(String argSoundDefinition) {
        ISound s = soundMap_.getIfPresent(argSoundDefinition);
        if (s == null) {
            // The definition must not be null; a null here throws from startsWith.
            if (argSoundDefinition.startsWith("*,")) {
                s = new WaveFormSound(argSoundDefinition);
            } else {
                try {
                    s = new FileSound(argSoundDefinition);
                } catch (LineUnavailableException | IOException | UnsupportedAudioFileException ex) {
                    logger_.warn("An exception occurred when loading file [" + argSoundDefinition
                            + "].  This sound cannot be played.", ex);
                    s = new NullSound();
                }
            }
            soundMap_.put(argSoundDefinition, s);
        }

        return s;
    }

    /**
     * The waveform parameters form the key, so identical requests reuse one generated sound.
     */
    public static ISound create(
            WaveFormType argWaveformType, float argSampleRate, float argSignalFrequency, float argAmplitude, int argDuration) {
        WaveFormSoundKey key = new WaveFormSoundKey(argWaveformType, argSampleRate, argSignalFrequency, argAmplitude, argDuration);
        ISound s = soundMap_.getIfPresent(key);
        if (s == null) {
            s = new WaveFormSound(argWaveformType, argSampleRate, argSignalFrequency, argAmplitude, argDuration);
            soundMap_.put(key, s);
        }
        return s;
    }

    /**
     * Sound that plays nothing; used when a sound cannot be loaded.
     */
    private static class NullSound implements ISound {
        @Override
        public void play() {
        }

    }

    /**
     * Used to generate a simple key to use as part of a Map.
     */
    private static class WaveFormSoundKey {
        private final WaveFormType _waveformType;
        private final float _sampleRate;
        private final float _signalFrequency;
        private final float _amplitude;
        private final int _duration;

        /**
         * Ctor.
         *
         * @param argWaveformType type of waveform
         * @param argSampleRate sampling Rate
         * @param argSignalFrequency frequency of signal
         * @param argAmplitude amplitude
         * @param argDuraton duration
         */
        WaveFormSoundKey(WaveFormType argWaveformType, float argSampleRate, float argSignalFrequency, float argAmplitude, int argDuraton) {
            _waveformType = argWaveformType;
            _sampleRate = argSampleRate;
            _signalFrequency = argSignalFrequency;
            _amplitude = argAmplitude;
            _duration = argDuraton;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            WaveFormSoundKey other = (WaveFormSoundKey) obj;
            // Floats are compared by their bit patterns, so NaN equals NaN, and 0.0f and -0.0f
            // count as different keys; hashCode uses the same bits, so the two stay consistent.
            if (Float.floatToIntBits(_amplitude) != Float.floatToIntBits(other._amplitude)) {
                return false;
            }
            if (_duration != other._duration) {
                return false;
            }
            if (Float.floatToIntBits(_sampleRate) != Float.floatToIntBits(other._sampleRate)) {
                return false;
            }
            if (Float.floatToIntBits(_signalFrequency) != Float.floatToIntBits(other._signalFrequency)) {
                return false;
            }
            if (_waveformType != other._waveformType) {
                return false;
            }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + Float.floatToIntBits(_amplitude);
            result = prime * result + _duration;
            result = prime * result + Float.floatToIntBits(_sampleRate);
            result = prime * result + Float.floatToIntBits(_signalFrequency);
            result = prime * result + ((_waveformType == null) ? 0 : _waveformType.hashCode());
            return result;
        }

    }

}
