package dtv.hardware.audio;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A stream of one synthesized tone: the wave form at the signal frequency, with the amplitude as a fraction of full
 * scale, in a 16-bit PCM format (the same sample on every channel). A length of -1 makes it endless.
 */
class Oscillator extends AudioInputStream {
    private final WaveFormType waveFormType_;
    private final double periodFrames_;
    private final double amplitude_;

    Oscillator(WaveFormType argWaveFormType, float argSignalFrequency, float argAmplitude, AudioFormat argFormat,
            long argLengthInFrames) {
        // The base stream is empty: every byte comes from read, and only the frame length bounds
        // the stream.
        super(new ByteArrayInputStream(new byte[0]), argFormat, argLengthInFrames);
        waveFormType_ = argWaveFormType;
        // Frames per cycle, kept fractional so the phase does not drift; e.g. 44100 frames/s at
        // 440 Hz gives about 100.2.
        periodFrames_ = argFormat.getFrameRate() / argSignalFrequency;
        // Full scale is Short.MAX_VALUE, so an amplitude of 0.5 peaks at 16384 after rounding.
        amplitude_ = argAmplitude * Short.MAX_VALUE;
    }

    @Override
    public int available() {
        // An endless stream reports Integer.MAX_VALUE; otherwise this is the remaining bytes,
        // capped to an int.
        return (frameLength == AudioSystem.NOT_SPECIFIED) ? Integer.MAX_VALUE
                : (int) Math.min(Integer.MAX_VALUE, (frameLength - framePos) * frameSize);
    }

    /**
     * Fills whole frames only.
     */
    @Override
    public int read(byte[] argBuffer, int argOffset, int argLength) {
        // Both the request and the rest of the stream are cut to whole frames; e.g. 10 bytes of
        // 4-byte frames gives 8.
        int length = Math.min(argLength - argLength % frameSize, available() - available() % frameSize);
        if (length <= 0) {
            // A buffer smaller than one frame reads 0; otherwise the stream has ended.
            return (argLength < frameSize) ? 0 : -1;
        }
        for (int i = argOffset; i < argOffset + length; i += frameSize) {
            // The position within a period gives the phase from 0 to 1; framePos advances once per
            // frame.
            int value = (int) Math.round(sample((framePos++ % periodFrames_) / periodFrames_) * amplitude_);
            // Each channel gets the same 16-bit sample, in the format's byte order.
            for (int c = i; c < i + frameSize; c += 2) {
                argBuffer[c] = (byte) (format.isBigEndian() ? value >> 8 : value);
                argBuffer[c + 1] = (byte) (format.isBigEndian() ? value : value >> 8);
            }
        }
        return length;
    }

    /** The wave at a phase from 0 to 1, between -1 and 1. */
    private double sample(double argPhase) {
        switch (waveFormType_) {
            case SQUARE:
                return (argPhase < 0.5) ? 1 : -1;
            case SAWTOOTH:
                return 2 * argPhase - 1;
            case TRIANGLE:
                return (argPhase < 0.5) ? 4 * argPhase - 1 : 3 - 4 * argPhase;
            default:
                return Math.sin(2 * Math.PI * argPhase);
        }
    }
}
