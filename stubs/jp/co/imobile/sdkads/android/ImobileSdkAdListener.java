/* Stand-in for the iMobile ad SDK's spot listener (an ad service, not rebuilt here). */
package jp.co.imobile.sdkads.android;

public abstract class ImobileSdkAdListener {
    public void onAdReadyCompleted() {
    }

    public void onFailed(FailNotificationReason reason) {
    }
}
