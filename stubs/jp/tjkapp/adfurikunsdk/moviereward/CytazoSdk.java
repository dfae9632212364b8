/* Stand-in for the ad SDK's entry point (an ad service, not rebuilt here): both calls are logged. */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.util.Log;

public class CytazoSdk {
    /**
     * Only logs, whereas the SDK initializes itself here.
     */
    public static void init(Activity activity) {
        Log.i("CytazoSdk", "init");
    }

    public static void setPlatformInfo(String platform, String version) {
        Log.i("CytazoSdk", "platform " + platform + " " + version);
    }
}
