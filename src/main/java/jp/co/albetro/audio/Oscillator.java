/*
 * Produces successive buffers of 16-bit sine samples at 15 kHz. Time carries over between calls,
 * so the wave continues across buffers, and reset returns it to phase zero.
 */
package jp.co.albetro.audio;

public class Oscillator {
    private short[] buffer;
    private double sampleRate;
    private double frequency = 15000;
    private double t = 0;

    public Oscillator(int bufferSize, int sampleRate) {
        buffer = new short[bufferSize];
        this.sampleRate = sampleRate;
    }

    /**
     * Returns the same array on every call, overwritten in place.
     */
    public short[] nextBuffer() {
        for (int i = 0; i < buffer.length; i++) {
            // 32767 scales the sine in [-1, 1] to the full signed 16-bit range.
            buffer[i] = (short)(32767 * Math.sin(2 * Math.PI * t * frequency));
            // Time advances by one sample period, e.g. 1/44100 s at 44.1 kHz.
            t += 1.0 / sampleRate;
        }
        return buffer;
    }

    public void reset() {
        t = 0;
    }
}
