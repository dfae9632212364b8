/*
 * Checks interstitial and rewarded ads over MainActivity's channel through DartSide. It covers the
 * init, isPrepared, load, play and destroy sequence, plain versus timed loads, a failing load, and
 * calls that name no ad. A field initialiser gives each test its own activity. stubs.nofill is
 * cleared after each test, since a system property would otherwise carry a failing mode into the
 * next one.
 */
package cytazo.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final DartSide dart = new DartSide();

    @After
    public void fillAgain() {
        System.clearProperty("stubs.nofill");
    }

    /**
     * Each call uses a different number, to show that events carry the number of the call that
     * caused them rather than the one given to init.
     */
    private void playsOverTheChannel(String kind) {
        assertNull(dart.call("init#" + kind, "number", 1, "app_id", "app"));
        assertEquals("success false", dart.call("isPrepared#" + kind, "number", 1, "app_id", "app"));
        assertNull(dart.call("load#" + kind, "number", 2, "app_id", "app"));
        assertEquals(List.of("onPrepareSuccess {app_id=app, number=2}"), dart.takeEvents());
        assertEquals("success true", dart.call("isPrepared#" + kind, "number", 2, "app_id", "app"));

        // Play reports start, finish and close in that order; count=3 is an Int, so the SDK log
        // shows only the String entries.
        dart.call("play#" + kind, "number", 3, "app_id", "app", "user", "u1", "count", 3);
        assertEquals(Arrays.asList(
                "onStartPlaying {ad_network_key=stub, app_id=app, number=3}",
                "onFinishedPlaying {ad_network_key=stub, app_id=app, number=3}",
                "onAdClose {ad_network_key=stub, app_id=app, number=3}"), dart.takeEvents());
        assertTrue(ShadowLog.getLogsForTag("CytazoSdk").stream().anyMatch(log -> log.msg.endsWith("play {app_id=app, user=u1}")));

        // After destroy the ad is gone, so isPrepared answers false and play sends no event.
        dart.call("destroy#" + kind, "number", 3, "app_id", "app");
        assertEquals("success false", dart.call("isPrepared#" + kind, "number", 3, "app_id", "app"));
        dart.call("play#" + kind, "number", 3, "app_id", "app");
        assertTrue(dart.takeEvents().isEmpty());
    }

    @Test
    public void rewardedAdsOverTheChannel() {
        playsOverTheChannel("reward");
    }

    @Test
    public void interstitialAdsOverTheChannel() {
        playsOverTheChannel("inter");
    }

    @Test
    public void aTimeoutAboveZeroLoadsWithTimeout() {
        dart.call("init#reward", "number", 1, "app_id", "app");
        // Timeout 0 takes the plain load and 7 takes the timed one, so only a timeout above zero
        // is passed on.
        dart.call("load#reward", "number", 1, "app_id", "app", "timeout", 0);
        dart.call("load#reward", "number", 1, "app_id", "app", "timeout", 7);
        // Filtering on "load" drops the SDK's other log lines.
        assertEquals(Arrays.asList("reward app: load", "reward app: load with timeout 7"),
                ShadowLog.getLogsForTag("CytazoSdk").stream().map(log -> log.msg).filter(m -> m.contains("load")).toList());
    }

    @Test
    public void aLoadFailureSendsTheErrorCode() {
        // With the property set to cytazo the load fails, and the event carries error code 0.
        System.setProperty("stubs.nofill", "cytazo");
        dart.call("init#inter", "number", 1, "app_id", "app");
        dart.call("load#inter", "number", 1, "app_id", "app");
        assertEquals(List.of("onPrepareFailure {app_id=app, error_code=0, number=1}"), dart.takeEvents());
        assertEquals("success false", dart.call("isPrepared#inter", "number", 1, "app_id", "app"));
    }

    @Test
    public void callsForABlankOrUnknownAppIdFindNoAdAndUnknownMethodsAreNotImplemented() {
        // A blank app_id and a missing one make no ad, so only the inter ad for "app" exists;
        // isPrepared then answers false for " ", for reward under "app" and for "other", and load
        // for "other" sends nothing.
        dart.call("init#inter", "number", 1, "app_id", " ");
        dart.call("init#reward", "number", 1);
        dart.call("init#inter", "number", 1, "app_id", "app");
        assertEquals("success false", dart.call("isPrepared#inter", "number", 1, "app_id", " "));
        assertEquals("success false", dart.call("isPrepared#reward", "number", 1, "app_id", "app"));
        assertEquals("success false", dart.call("isPrepared#inter", "number", 1, "app_id", "other"));
        dart.call("load#inter", "number", 1, "app_id", "other");
        assertTrue(dart.takeEvents().isEmpty());

        assertEquals("notImplemented", dart.call("show#inter", "number", 1, "app_id", "app"));
        // Null arguments give an empty app_id, so init runs nothing and no reply comes.
        assertNull(dart.send("init#reward", null));
    }
}
