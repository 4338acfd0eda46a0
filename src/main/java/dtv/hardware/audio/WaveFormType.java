/*
 * Waveform shapes a tone can use, looked up by exact name.
 */
package dtv.hardware.audio;

enum WaveFormType {
    SAWTOOTH,
    SINE,
    SQUARE,
    TRIANGLE
}
