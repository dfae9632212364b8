/*
 * Checks the banner and native ad platform views over MainActivity's channel. It covers SDK setup
 * when a view is created, load and play events and the ad's layout, and silence after destroy. It
 * also covers calls that match no view, disposing an older view that shares a number, a blank
 * plugin version, and a failed load or a finish without ad info. stubs.nofill is cleared after
 * each test, so a failing mode does not carry over.
 */
package cytazo.banner;

import static cytazo.banner.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformViewsTest {
    private final DartSide dart = new DartSide();

    @After
    public void fillAgain() {
        System.clearProperty("stubs.nofill");
    }

    /**
     * Needs an exact message under the CytazoSdk tag.
     */
    private static boolean sdkLogged(String message) {
        return ShadowLog.getLogsForTag("CytazoSdk").stream().anyMatch(log -> log.msg.equals(message));
    }

    /**
     * events is the method prefix, onBanner or onNativeAd; the ad's description is "A plain " plus
     * the lower-cased title, so "Native ad" gives "A plain native ad".
     */
    private void playsInItsView(String kind, String viewType, String events, String title) {
        // View id 10 differs from number 1, so the calls below reach the view through the number
        // in its creation arguments, not through its id.
        dart.createView(viewType, 10, args("number", 1, "app_id", "app", "width", 300, "height", 60, "plugin_version", "2.0"));
        // plugin_version 2.0 is expected to reach the SDK as "platform flutter 2.0".
        assertTrue(sdkLogged("platform flutter 2.0"));
        assertNull(dart.call("init#" + kind, "number", 1, "app_id", "app"));

        dart.call("load#" + kind, "number", 1, "app_id", "app");
        assertEquals(List.of(events + "LoadFinish {ad_network_key=stub, app_id=app, description=A plain "
                + title.toLowerCase() + ", number=1, title=" + title + "}"), dart.takeEvents());
        // Play sends start then finish, with no ad_network_key.
        dart.call("play#" + kind, "number", 1, "app_id", "app");
        assertEquals(Arrays.asList(events + "ViewPlayStart {app_id=app, number=1}",
                events + "ViewPlayFinish {app_id=app, number=1}"), dart.takeEvents());
        // The ad is the first child of the content view's first child; its width comes from the
        // creation width, 300.
        ViewGroup container = (ViewGroup) dart.activity.findViewById(android.R.id.content);
        View ad = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(300, ad.getLayoutParams().width);

        // After destroy, load and play on the same number send no event.
        dart.call("destroy#" + kind, "number", 1, "app_id", "app");
        dart.call("load#" + kind, "number", 1, "app_id", "app");
        dart.call("play#" + kind, "number", 1, "app_id", "app");
        assertTrue(dart.takeEvents().isEmpty());
    }

    @Test
    public void bannerViewLoadsAndPlays() {
        playsInItsView("banner", MainActivity.BANNER_VIEW, "onBanner", "Banner");
    }

    @Test
    public void nativeAdViewLoadsAndPlays() {
        playsInItsView("nativead", MainActivity.NATIVE_AD_VIEW, "onNativeAd", "Native ad");
    }

    @Test
    public void callsForADifferentAppIdOrAViewWithoutNumberDoNothing() {
        for (String kind : new String[] {"banner", "nativead"}) {
            String type = kind.equals("banner") ? MainActivity.BANNER_VIEW : MainActivity.NATIVE_AD_VIEW;
            dart.createView(type, 1, args("number", 1, "app_id", "app"));
            dart.createView(type, 2, args("number", "2", "app_id", "app"));
            // None of these loads should send anything: one has a different app_id, one an empty
            // one, one number as a String, and one number 2, whose only view was created with "2"
            // as a String.
            dart.call("load#" + kind, "number", 1, "app_id", "other");
            dart.call("load#" + kind, "number", 1, "app_id", "");
            dart.call("load#" + kind, "number", "2", "app_id", "app");
            dart.call("load#" + kind, "number", 2, "app_id", "app");
            assertTrue(dart.takeEvents().isEmpty());
            // show# is not handled by the view factories and answers notImplemented.
            assertEquals("notImplemented", dart.call("show#" + kind, "number", 1, "app_id", "app"));
        }
    }

    @Test
    public void disposingAnOlderViewWithTheSameNumberKeepsTheNewerOne() {
        for (String kind : new String[] {"banner", "nativead"}) {
            String type = kind.equals("banner") ? MainActivity.BANNER_VIEW : MainActivity.NATIVE_AD_VIEW;
            // The older view is created without running the looper, and then a newer view takes
            // the same number; disposing the older one must leave the newer one reachable, so one
            // load event still arrives.
            PlatformView older = dart.activity.getFlutterEngine().getPlatformViewsController()
                    .createForDart(type, 1, args("number", 1, "app_id", "app"));
            dart.createView(type, 2, args("number", 1, "app_id", "app"));
            older.dispose();
            dart.call("load#" + kind, "number", 1, "app_id", "app");
            assertEquals(1, dart.takeEvents().size());
        }
    }

    @Test
    public void aBlankPluginVersionIsNotSet() {
        dart.createView(MainActivity.BANNER_VIEW, 1, args("number", 1, "app_id", "app", "plugin_version", " "));
        // A blank plugin_version and a missing one are both expected to leave no "platform" SDK
        // log.
        dart.createView(MainActivity.NATIVE_AD_VIEW, 2, args("number", 2, "app_id", "app"));
        assertFalse(ShadowLog.getLogsForTag("CytazoSdk").stream().anyMatch(log -> log.msg.startsWith("platform")));
    }

    @Test
    public void aFailedLoadSendsItsErrorCodeAndFinishingWithoutInfoSendsNothing() {
        System.setProperty("stubs.nofill", "cytazo");
        dart.createView(MainActivity.NATIVE_AD_VIEW, 1, args("number", 1, "app_id", "app"));
        dart.call("load#nativead", "number", 1, "app_id", "app");
        assertEquals(List.of("onNativeAdLoadError {app_id=app, error_code=0, number=1}"), dart.takeEvents());

        // Separate factories on the same executor let the test create views directly with null
        // creation arguments and call their load listeners with null info, which must send
        // nothing.
        MethodChannel channel = new MethodChannel(dart.activity.getFlutterEngine().getDartExecutor(), MainActivity.CHANNEL);
        CytazoBannerViewFactory banners = new CytazoBannerViewFactory(dart.activity.getFlutterEngine().getDartExecutor(), channel);
        NativeAdViewFactory nativeAds = new NativeAdViewFactory(dart.activity.getFlutterEngine().getDartExecutor(), channel);
        new BannerLoadListenerAdapter(banners, (CytazoBannerViewFactory.BannerPlatformView) banners.create(dart.activity, 1, null))
                .onBannerLoadFinish(null, "app");
        new NativeLoadListener(nativeAds, (NativeAdViewFactory.NativeAdPlatformView) nativeAds.create(dart.activity, 1, null))
                .onNativeAdLoadFinish(null, "app");
        assertTrue(dart.takeEvents().isEmpty());
    }
}
