/*
 * Replaces AudioTrack's short-array write so a playing track can be inspected. Each write records
 * the track and a copy of the samples in static fields, then sleeps for as long as those samples
 * would play.
 */
package jp.co.albetro.audio;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

/**
 * Robolectric's AudioTrack takes byte writes only. This one takes the 16-bit writes that
 * SineWaveGenerator makes, keeps the last track and samples, and blocks as long as the samples
 * play, as a full stream buffer does.
 */
@Implements(AudioTrack.class)
public class StreamingAudioTrackShadow extends ShadowAudioTrack {
    /**
     * These are volatile because they are written on the tone's thread and read on the test's
     * thread.
     */
    public static volatile AudioTrack lastTrack;
    public static volatile short[] lastSamples;

    @RealObject
    private AudioTrack track;

    @Implementation
    protected int native_write_short(short[] audioData, int offset, int size, int format, boolean blocking) {
        lastTrack = track;
        lastSamples = Arrays.copyOfRange(audioData, offset, offset + size);
        try {
            // Play time in ms, in long arithmetic: 44100 samples at 44100 Hz sleep for 1000 ms.
            Thread.sleep(size * 1000L / track.getSampleRate());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
