/*
 * Walks every ad kind through its calls and prints each call, reply and event without asserting.
 * Banner and native ad each get a platform view, then init, load, play and destroy. Interstitial
 * and rewarded ads get init, isPrepared before and after load, play and destroy, and an unknown
 * method ends the run. number rises by one per kind, from 1 for banner to 4 for reward and 5 for
 * the last call, so each kind's events can be told apart.
 */
package cytazo.banner;

import static cytazo.banner.DartSide.args;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Flutter side's start (README): starts MainActivity and plays the Dart side over its channel,
 * printing every event and reply that comes back. Input: -Dapp_id; -Dstubs.nofill=cytazo makes
 * every load fail.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterStart {
    private final DartSide dart = new DartSide();

    @Test
    public void run() {
        // Sends android.util.Log output to stdout, so SDK logs appear among the printed lines.
        ShadowLog.stream = System.out;
        String appId = System.getProperty("app_id", "5f1e0a2b");
        int number = 1;
        for (String kind : new String[] {"banner", "nativead"}) {
            Object creation = args("number", number, "app_id", appId, "width", 320, "height", 50, "plugin_version", "1.2.0");
            System.out.println("create " + kind + " view " + creation);
            // The view id happens to equal number here; the calls that follow carry the same
            // number and app_id as the creation arguments.
            dart.createView(kind.equals("banner") ? MainActivity.BANNER_VIEW : MainActivity.NATIVE_AD_VIEW, number, creation);
            send("init#" + kind, args("number", number, "app_id", appId, "plugin_version", "1.2.0"));
            send("load#" + kind, args("number", number, "app_id", appId, "timeout", 5));
            send("play#" + kind, args("number", number, "app_id", appId));
            send("destroy#" + kind, args("number", number, "app_id", appId));
            number++;
        }
        for (String kind : new String[] {"inter", "reward"}) {
            send("init#" + kind, args("number", number, "app_id", appId));
            send("isPrepared#" + kind, args("number", number, "app_id", appId));
            send("load#" + kind, args("number", number, "app_id", appId));
            send("isPrepared#" + kind, args("number", number, "app_id", appId));
            // Only the String entries of these arguments reach the SDK's play.
            send("play#" + kind, args("number", number, "app_id", appId, "user", "player-1", "count", 3));
            send("destroy#" + kind, args("number", number, "app_id", appId));
            number++;
        }
        send("show#unknown", args("number", number, "app_id", appId));
    }

    private void send(String method, Object arguments) {
        System.out.println("-> " + method + " " + arguments);
        String reply = dart.send(method, arguments);
        // A null reply means the call answered nothing, so no reply line is printed.
        if (reply != null) {
            System.out.println("   reply: " + reply);
        }
        for (String event : dart.takeEvents()) {
            System.out.println("   event: " + event);
        }
    }
}
