/*
 * Checks the tone generator through the AudioTrack shadow: play starts a 44100 Hz track fed by a
 * background thread, stop ends both, and Oscillator keeps its phase across buffers until reset.
 */
package jp.co.albetro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamingAudioTrackShadow.class)
public class SineWaveGeneratorTest {

    @Test
    public void streamsASecondOfTheSineAndStopsTheThreadAndTrack() throws Exception {
        SineWaveGenerator.play(1000);
        AudioTrack track = StreamingAudioTrackShadow.lastTrack;
        assertEquals(44100, track.getSampleRate());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        short[] samples = StreamingAudioTrackShadow.lastSamples;
        assertEquals(44100, samples.length);
        // At 1000 Hz a period is 44100 / 1000 = 44.1 samples, so sample 11 is about a quarter
        // period in, just under the peak of 32767; 44099 is the last of one second's 44100
        // samples.
        for (int i : new int[] {0, 11, 30, 44099}) {
            assertEquals((short) (32767 * Math.sin(2 * Math.PI * i / (44100 / 1000f))), samples[i]);
        }
        // The thread is read by reflection from a private static field.
        Field field = SineWaveGenerator.class.getDeclaredField("_backgroundThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        assertTrue(thread.isAlive());

        Thread.sleep(200);
        SineWaveGenerator.stop();

        // This is checked right after stop returns, so stop waits for the thread to end.
        assertFalse(thread.isAlive());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void oscillatorPlays15kHzAcrossBuffersAndRestartsAtPhaseZero() {
        Oscillator oscillator = new Oscillator(4, 44100);
        oscillator.nextBuffer();
        short[] second = oscillator.nextBuffer();
        // Sample 1 of the second 4-sample buffer is sample 5 overall, so the phase runs on across
        // buffers.
        assertEquals((short) (32767 * Math.sin(2 * Math.PI * 5 * 15000 / 44100.0)), second[1]);

        oscillator.reset();
        short[] first = oscillator.nextBuffer();
        assertEquals(0, first[0]);
        assertEquals((short) (32767 * Math.sin(2 * Math.PI * 15000 / 44100.0)), first[1]);
    }
}
