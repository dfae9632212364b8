/*
 * Static app and device helpers that all reach Android through the running Cocos activity. They
 * read the version name from PackageManager, return the package name or one segment of it, and
 * vibrate the device.
 */
package jp.co.albetro.USEPlusLib.naitive;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import jp.co.albetro.USEPlusLib.utility.CocosHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NaitiveHelper {
    public static String appVersion() {

        PackageManager pm = CocosHelper.getContext().getPackageManager();

        // If the package lookup fails, the trace is printed and the empty string is returned.
        String version = "";
        try {
            PackageInfo info = pm.getPackageInfo(CocosHelper.getContext().getPackageName(),0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String appName() {
        // Returns the fourth dot segment, e.g. "jp.co.albetro.UltrasoundBarrier" gives
        // "UltrasoundBarrier". A name with fewer than four segments throws.
        String[] nameList = appPackageName().split("\\.");
        return nameList[3];
    }

    public static String appPackageName(){
        return CocosHelper.getActivity().getPackageName();
    }

    public static void vibrate() {
        // Posted to the UI thread, so it can be called from the game thread; it vibrates for 1000
        // ms.
        CocosHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivity activity = CocosHelper.getActivity();
                Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
            }
        });
    }
}
