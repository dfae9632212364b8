/*
 * Registers a fake text/plain share receiver with the Robolectric package manager, so share
 * queries for that intent resolve to it.
 */
package jp.co.albetro.UltrasoundBarrier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

/** Installs apps that take a shared text/plain intent on the Robolectric device. */
public final class SharingApps {
    public static void install(Context context, String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name is the package plus .ShareActivity, which the share tests expect as
        // the component's class; the label is what the share targets are ordered by.
        info.activityInfo.name = packageName + ".ShareActivity";
        info.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}
