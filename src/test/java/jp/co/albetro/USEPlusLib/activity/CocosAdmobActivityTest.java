/*
 * Tests the ad bridge used by the game activity. NaitiveAdmob creates, shows and hides ads by the
 * second slash-separated part of their id, and CocosAdmobActivity loads through the provider that
 * App selects. The stubs.nofill property lists providers whose loads fail; this drives the
 * fallback from the default type to Imobile and then Nend. The tests check the provider that ends
 * up selected, the banner window each one opens, how isShowedAd gates interstitials, the Admob
 * path, keying by id, and dp rounding.
 */
package jp.co.albetro.USEPlusLib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.co.albetro.USEPlusLib.naitive.NaitiveAdmob;
import jp.co.albetro.UltrasoundBarrier.App;
import jp.co.albetro.UltrasoundBarrier.AppActivity;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import net.nend.android.NendAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CocosAdmobActivityTest {
    private AppActivity app;

    /**
     * App keeps its state in static fields that outlive a test, so the type and the flag are reset
     * before each activity is built.
     */
    @Before
    public void startEngine() {
        App.setAdType_Adfuri();
        App.isShowedAd = false;
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void fillAgain() {
        System.clearProperty("stubs.nofill");
    }

    /** Creates the interstitial "inter" with the given providers failing, and lets the loads finish. */
    private CocosAdmobActivity loadInterstitial(String nofill) {
        // A comma-separated list of providers to fail; "cytazo,imobile", for example, ends on
        // Nend.
        System.setProperty("stubs.nofill", nofill);
        NaitiveAdmob.create("unit/inter", false);
        // Loading runs from tasks on the main looper, so the ad is read only after idle.
        idle();
        return NaitiveAdmob.instance().getAd("inter");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> bannerWindows() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Banners are added as panel windows, and filtering on that type keeps only them.
        return windows.getViews().stream()
                .filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
                .collect(Collectors.toList());
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(message));
    }

    @Test
    public void bannerAndInterstitialThroughTheBridge() {
        NaitiveAdmob.create("unit/banner", 1);
        NaitiveAdmob.create("unit/inter", true);
        idle();

        assertTrue(App.isAdfuri());
        List<View> windows = bannerWindows();
        // There is one banner window, centred at the bottom and not focusable, so it does not take
        // key input from the game.
        assertEquals(1, windows.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(0).getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        View banner = ((ViewGroup) windows.get(0)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());

        NaitiveAdmob.show("banner");
        NaitiveAdmob.hidden("banner");
        CocosAdmobActivity bannerAd = NaitiveAdmob.instance().getAd("banner");
        // A second initializeBanner opens a second window; hidden and show take effect only once
        // the looper runs.
        bannerAd.initializeBanner();
        idle();
        View frame = bannerWindows().get(1);
        bannerAd.hidden();
        idle();
        assertEquals(View.INVISIBLE, frame.getVisibility());
        bannerAd.show();
        idle();
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Showing the interstitial logs a start and a close under the Adfuri tag and sets
        // isShowedAd.
        NaitiveAdmob.show("inter");
        idle();
        assertTrue(logged("Adfuri", "onStartPlaying"));
        assertTrue(logged("Adfuri", "onAdClose"));
        assertTrue(App.isShowedAd);
    }

    @Test
    public void cytazoFailingFallsToImobileWhoseBannerOpensOnce() {
        // With the default provider failing, Imobile is selected; its banner opens once, and
        // initialising again adds no window.
        CocosAdmobActivity ad = loadInterstitial("cytazo");

        assertTrue(App.isImobile());
        assertEquals(1, bannerWindows().size());
        ad.initializeBanner();
        idle();
        assertEquals(1, bannerWindows().size());

        ad.show();
        assertTrue(logged("ImobileSdkAd", "full-screen ad shown"));
    }

    @Test
    public void imobileFailingWithAListedReasonFallsToNend() {
        // With both failing, Nend's banner is a NendAdView at the bottom, and its height is 50 dp
        // in pixels.
        CocosAdmobActivity ad = loadInterstitial("cytazo,imobile");

        assertTrue(App.isNend());
        List<View> windows = bannerWindows();
        assertEquals(1, windows.size());
        assertTrue(windows.get(0) instanceof NendAdView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(0).getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(CocosAdmobActivity.convertDpToPx(50), params.height);

        ad.show();
        assertTrue(logged("NendAdFullBoard", "full-board ad shown"));
    }

    @Test
    public void imobileFailingWithAnUnlistedReasonStaysOnImobileWithoutBanner() throws Exception {
        System.setProperty("stubs.nofill", "cytazo");
        NaitiveAdmob.create("unit/inter", false);
        // runOneTask runs only the first queued task, which selects Imobile before its listener
        // hears any result. The test then takes that listener from ImobileSdkAd's static map by
        // reflection and reports NETWORK itself, a reason that is expected to keep Imobile without
        // a banner.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(App.isImobile());

        Field field = ImobileSdkAd.class.getDeclaredField("sListeners");
        field.setAccessible(true);
        Map<?, ?> listeners = (Map<?, ?>) field.get(null);
        ((ImobileSdkAdListener) listeners.values().iterator().next()).onFailed(FailNotificationReason.NETWORK);

        assertTrue(App.isImobile());
        assertTrue(bannerWindows().isEmpty());
    }

    @Test
    public void nendFailingLeavesNoBannerAndNothingToShow() {
        // With all three failing no banner opens and show logs nothing, yet isShowedAd is still
        // set.
        CocosAdmobActivity ad = loadInterstitial("cytazo,imobile,nend");

        assertTrue(App.isNend());
        assertTrue(bannerWindows().isEmpty());
        ad.show();
        assertTrue(ShadowLog.getLogsForTag("NendAdFullBoard").isEmpty());
        assertTrue(App.isShowedAd);
    }

    @Test
    public void admobWhenSelectedOpensItsBannerAndShowsOnlyALoadedInterstitial() {
        // Admob is set before loading, so its AdView banner opens; hidden is expected to leave it
        // visible.
        App.setAdType_Admob();
        CocosAdmobActivity ad = loadInterstitial("");

        List<View> windows = bannerWindows();
        assertEquals(1, windows.size());
        assertTrue(windows.get(0) instanceof AdView);
        ad.hidden();
        idle();
        assertEquals(View.VISIBLE, windows.get(0).getVisibility());
        ad.show();
        assertTrue(logged("InterstitialAd", "interstitial shown"));
        idle();
        // Clearing the flag and the log lets the second show be seen on its own: the same loaded
        // interstitial shows again, and no banner window is added.
        App.isShowedAd = false;
        ShadowLog.reset();
        ad.show();
        assertTrue(logged("InterstitialAd", "interstitial shown"));
        assertEquals(1, bannerWindows().size());

        App.isShowedAd = false;
        // A failing second load adds no window, and showing it logs nothing.
        CocosAdmobActivity failing = loadInterstitial("admob");
        assertEquals(1, bannerWindows().size());
        ShadowLog.reset();
        failing.show();
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void anInterstitialAlreadyShownIsSkipped() {
        CocosAdmobActivity ad = loadInterstitial("");
        // Set after loading, so the loaded ad reaches show with the flag already set and is
        // skipped.
        App.isShowedAd = true;

        ad.show();
        idle();

        assertFalse(logged("Adfuri", "onStartPlaying"));
    }

    @Test
    public void adsAreKeptByTheSecondPartOfTheirId() {
        // "unit/key/rest" is kept under "key", and an int argument makes a Banner.
        NaitiveAdmob.create("unit/key/rest", 0);
        CocosAdmobActivity first = NaitiveAdmob.instance().getAd("key");
        assertEquals(CocosAdmobActivity.AdmobType.Banner, first.getAdmodType());

        // "other/key" has the same key, so the interstitial made from the boolean argument
        // replaces the banner.
        NaitiveAdmob.create("other/key", true);
        CocosAdmobActivity second = NaitiveAdmob.instance().getAd("key");
        assertEquals(CocosAdmobActivity.AdmobType.Interstitial, second.getAdmodType());

        // Unknown ids are ignored without throwing.
        NaitiveAdmob.show("unknown");
        NaitiveAdmob.hidden("unknown");
        // An id with no slash has no second part and throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> NaitiveAdmob.create("noslash", 1));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void dpAreRoundedToTheNearestPixel() {
        assertEquals(131, CocosAdmobActivity.convertDpToPx(50));
        assertEquals(840, CocosAdmobActivity.convertDpToPx(320));
    }
}
