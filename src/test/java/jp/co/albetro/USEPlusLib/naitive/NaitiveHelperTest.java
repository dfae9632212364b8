/*
 * Checks the static bridge calls of NaitiveHelper and NaitiveAnalytics against a running
 * AppActivity: the version, name and package they report, a one-second vibration, and analytics
 * calls that only have to return without throwing.
 */
package jp.co.albetro.USEPlusLib.naitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;

import jp.co.albetro.UltrasoundBarrier.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaitiveHelperTest {
    private AppActivity app;

    /**
     * The bridge calls take no context, and the vibration is read from this activity's Vibrator,
     * so each test starts the activity first.
     */
    @Before
    public void startEngine() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void givesTheAppsVersionNameAndPackage() {
        assertEquals("1.0.3", NaitiveHelper.appVersion());
        assertEquals("UltrasoundBarrier", NaitiveHelper.appName());
        assertEquals("jp.co.albetro.UltrasoundBarrier", NaitiveHelper.appPackageName());
    }

    @Test
    public void vibratesForASecondOnTheUiThread() {
        NaitiveHelper.vibrate();
        // idle() runs anything vibrate posted to the main looper before the vibrator is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void analyticsCallsReturn() {
        NaitiveAnalytics.initilize("UA-1");
        NaitiveAnalytics.sendTrakingScreen("Title");
    }
}
