/*
 * Plays a continuous sine tone through a streaming AudioTrack. play builds the track and
 * one-second arrays and writes one buffer from the calling thread. It then starts the track and a
 * background thread that refills and writes the buffer until stop clears the running flag. Because
 * all state is static, only one tone exists at a time, and play must come before stop. stop pauses
 * the track, waits for the thread, and then stops and releases the track so a later play can build
 * a new one.
 */
package jp.co.albetro.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SineWaveGenerator {
    protected static int SAMPLERATE = 44100;
    protected static final int BITRATE = AudioFormat.ENCODING_PCM_16BIT;
    protected static final int CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * The minimum stream buffer for 44.1 kHz mono 16-bit output, computed once when the class
     * loads.
     */
    protected static final int BUFFER_SIZE = AudioTrack.getMinBufferSize(SAMPLERATE, CHANNEL, BITRATE);
    private static float mFrequency;
    private static final String TAG = "AudioActivity";
    private static AudioTrack audioTrack = null;

    private static double[] sinWave;
    private static short[] buffer;
    private static Thread _backgroundThread;
    private static volatile boolean _running;

    public static void play(float frequency) {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE, CHANNEL, BITRATE, BUFFER_SIZE, AudioTrack.MODE_STREAM);
        mFrequency = frequency;

        // One second of samples: 44100 at this rate.
        sinWave = new double[SAMPLERATE];
        buffer = new short[SAMPLERATE];

        audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        // Queues a first buffer on the track before play starts it.
        create();
        startBackgroundThread();
    }

    private static void startBackgroundThread() {
        _running = true;
        audioTrack.play();

        _backgroundThread = new Thread() {
            public void run () {
                // Each pass rebuilds the same buffer from i = 0, so every second starts at the
                // same point of the wave.
                while (_running) {
                    create();
                }
            };
        };

        _backgroundThread.start();
    }

    public static void stop() {
        // Clearing the flag lets the loop exit after its current pass. Pausing ends a write in
        // progress, and the thread is waited for before the buffer and track go.
        _running = false;
        if (audioTrack != null) audioTrack.pause();
        if (_backgroundThread != null) {
            try {
                _backgroundThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        if (buffer != null) buffer = null;

        if (audioTrack != null) {
            // Stopping and releasing frees the track; nulling it lets the next stop skip this
            // block.
            audioTrack.stop();
            audioTrack.release(); audioTrack = null;
        }
    }
    private static void create() {
        for (int i = 0; i < sinWave.length; i++) {
            // SAMPLERATE / mFrequency is the number of samples per cycle, e.g. 44100 / 15000 =
            // 2.94. A frequency of 0 makes the divisor infinite, so every sample is 0.
            sinWave[i] = Math.sin(2 * Math.PI * i / (SAMPLERATE / mFrequency));
            buffer[i] = (short) (32767 * sinWave[i]);
        }
        // In stream mode this write blocks until the track has taken the data, which paces the
        // loop to playback speed.
        audioTrack.write(buffer, 0, buffer.length);
    }
}
