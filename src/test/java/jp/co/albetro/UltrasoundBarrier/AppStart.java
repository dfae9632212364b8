/*
 * Runs the app's flow in one Robolectric test and prints each result: the splash hands off to
 * AppActivity, then app info, analytics, the tone, sharing, mail, vibration and ads run through
 * the bridge classes. All steps share the main looper, which is idled after calls that post work.
 * They read results from shadows: the audio shadow's static fields, the started intents, the
 * vibrator and the window manager's views.
 */
package jp.co.albetro.UltrasoundBarrier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Arrays;

import jp.co.albetro.USEPlusLib.activity.SplashActivity;
import jp.co.albetro.USEPlusLib.naitive.NaitiveAdmob;
import jp.co.albetro.USEPlusLib.naitive.NaitiveAnalytics;
import jp.co.albetro.USEPlusLib.naitive.NaitiveHelper;
import jp.co.albetro.USEPlusLib.naitive.NaitiveShareDialog;
import jp.co.albetro.audio.SineWaveGenerator;
import jp.co.albetro.audio.StreamingAudioTrackShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start (README): launches the splash on the Robolectric device, then does what the
 * game's scripts do through the bridge classes and prints each result. Input: -Dfreq, -Dsubject,
 * -Dtext, -Dhashtag, -Dmail; -Dstubs.nofill=cytazo,imobile,nend,admob makes those ads fail to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamingAudioTrackShadow.class)
public class AppStart {
    private static final ShadowLooper MAIN = shadowOf(Looper.getMainLooper());

    @Test
    public void run() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The back press comes before any time passes, and the splash still starts the next screen
        // at 1500 ms.
        splash.onBackPressed();
        MAIN.idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        print("splash finished", splash.isFinishing() + ", started " + next.getComponent().getClassName());
        // The activity is built from the intent the splash started, as the system would launch it.
        AppActivity app = Robolectric.buildActivity(AppActivity.class, next).setup().get();

        print("appVersion", NaitiveHelper.appVersion());
        print("appName", NaitiveHelper.appName());
        print("appPackageName", NaitiveHelper.appPackageName());
        NaitiveAnalytics.initilize(System.getProperty("ga", "UA-00000000-1"));
        NaitiveAnalytics.sendTrakingScreen("Title");
        print("analytics", "initilize and sendTrakingScreen returned");

        SineWaveGenerator.play(Float.parseFloat(System.getProperty("freq", "15000")));
        // These are static fields that the audio shadow fills on each write from the tone's
        // thread.
        AudioTrack track = StreamingAudioTrackShadow.lastTrack;
        print("tone", "rate " + track.getSampleRate() + " Hz, play state " + track.getPlayState()
                + ", first samples " + Arrays.toString(Arrays.copyOf(StreamingAudioTrackShadow.lastSamples, 8)));
        // This is a real sleep, not looper time: the tone streams on its own thread, and the
        // shadow blocks that thread for as long as each buffer plays.
        Thread.sleep(500);
        SineWaveGenerator.stop();
        print("tone stopped", "play state " + track.getPlayState() + ", state " + track.getState());

        SharingApps.install(app, "com.twitter.android", "Twitter");
        SharingApps.install(app, "com.facebook.katana", "Facebook");
        SharingApps.install(app, "jp.naver.line.android", "LINE");
        NaitiveShareDialog.show(System.getProperty("subject", "Ultrasound Barrier"),
                System.getProperty("text", "Playing a 15 kHz tone"), System.getProperty("hashtag", "UltrasoundBarrier"));
        // Runs anything show posted on the main looper before the chooser is read.
        MAIN.idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        print("share chooser", chooser + " base " + describe((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        // With the apps installed above, this array holds the targets other than the base; the
        // tests show that it is null when no sharing app is installed.
        for (Parcelable initial : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            print("share target", describe((Intent) initial));
        }

        NaitiveShareDialog.openMail(System.getProperty("mail", "support@example.com"), "Hello", "Body");
        Intent mail = shadowOf(app).getNextStartedActivity();
        print("mail", mail.getAction() + " " + mail.getData() + " subject " + mail.getStringExtra(Intent.EXTRA_SUBJECT));

        NaitiveHelper.vibrate();
        MAIN.idle();
        print("vibrate", shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds() + " ms");

        // Routes android.util.Log to stdout from here on, so the interstitial stub's log line on
        // showing appears among the prints.
        ShadowLog.stream = System.out;
        NaitiveAdmob.create("ca-app-pub-0000000000000000/banner", 1);
        NaitiveAdmob.create("ca-app-pub-0000000000000000/interstitial", true);
        // Runs the loads posted on the main looper, such as the interstitial stub's load result,
        // before anything is shown.
        MAIN.idle();
        // Cytazo is checked first, then iMobile, then nend; AdMob is named only when none of the
        // three is set.
        print("ad provider", App.isAdfuri() ? "Cytazo" : App.isImobile() ? "iMobile" : App.isNend() ? "nend" : "AdMob");
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        printWindows(windows);
        for (String call : new String[] {"show banner", "hidden banner", "show interstitial", "hidden interstitial"}) {
            // The word after the first space is the ad key: "show banner" gives "banner", and
            // "hidden interstitial" gives "interstitial".
            String key = call.substring(call.indexOf(' ') + 1);
            if (call.startsWith("show")) {
                NaitiveAdmob.show(key);
            } else {
                NaitiveAdmob.hidden(key);
            }
            MAIN.idle();
            print(call, "done, isShowedAd " + App.isShowedAd);
            printWindows(windows);
        }
    }

    private static void printWindows(ShadowWindowManagerImpl windows) {
        for (View view : windows.getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Only application-panel windows are printed, as banner windows; any other window is
            // skipped.
            if (params.type != WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                continue;
            }
            String content = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                    ? ", holding " + describe(((ViewGroup) view).getChildAt(0)) : "";
            // Width and height are the raw layout values, so WRAP_CONTENT prints as -2; gravity
            // prints in hex, for example 0x51 for BOTTOM | CENTER_HORIZONTAL.
            print("banner window", describe(view) + ", layout " + params.width + "x" + params.height
                    + " (-2: wrap content), gravity 0x" + Integer.toHexString(params.gravity) + content);
        }
    }

    private static String describe(View view) {
        return view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden");
    }

    /**
     * This needs an intent with a component, as the targeted share intents have; getComponent is
     * null for the generic send intent.
     */
    private static String describe(Intent intent) {
        return intent.getComponent().getPackageName() + " text=\"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"";
    }

    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }
}
