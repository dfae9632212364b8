/*
 * Stands in for Dart on MainActivity's channel. It builds the activity under Robolectric and
 * records every call MainActivity sends toward Dart as "method {sorted arguments}". After each
 * view creation or sent call it runs the main looper until idle, so posted work and replies finish
 * before the caller reads them. takeEvents drains the recorded events.
 */
package cytazo.banner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;

/**
 * Plays the Dart side of MainActivity's channel: starts MainActivity, creates platform views and
 * sends calls as Dart does, and keeps the events and replies that come back.
 */
public final class DartSide {
    /**
     * setup() takes the activity through creation, so configureFlutterEngine has already
     * registered the factories and the channel handler.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final FlutterEngine engine = activity.getFlutterEngine();
    private final List<String> events = new ArrayList<>();

    public DartSide() {
        // The TreeMap sorts the keys, giving stable text such as {app_id=app, number=2}; the
        // result handle is never used.
        engine.getDartExecutor().setDartHandler(MainActivity.CHANNEL,
                (call, result) -> events.add(call.method + " " + new TreeMap<>((Map<?, ?>) call.arguments)));
    }

    /** The arguments Dart sends: key, value, key, value ... */
    public static HashMap<String, Object> args(Object... keysAndValues) {
        HashMap<String, Object> args = new HashMap<>();
        // Reads the arguments in pairs; an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    public void createView(String viewType, int viewId, Object creationParams) {
        engine.getPlatformViewsController().createForDart(viewType, viewId, creationParams);
        idle();
    }

    /** Sends the call with the arguments made of key, value, key, value ... */
    public String call(String method, Object... keysAndValues) {
        return send(method, args(keysAndValues));
    }

    /** Sends the call, lets the ads report, and gives the reply: "success ...", "notImplemented", or null for none. */
    public String send(String method, Object arguments) {
        // A one-element array, because the anonymous class can capture only an effectively final
        // local; it stays null when no reply comes.
        final String[] reply = {null};
        engine.getDartExecutor().sendFromDart(MainActivity.CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        // The reply is read only after idle, once the queued work has run.
        idle();
        return reply[0];
    }

    /** The events received since the last call to this. */
    public List<String> takeEvents() {
        // Copied before clearing, so the returned list keeps its entries.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
