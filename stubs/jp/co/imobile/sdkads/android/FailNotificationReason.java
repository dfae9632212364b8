/* Stand-in for the iMobile ad SDK's failure reasons (an ad service, not rebuilt here). */
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    AUTHORITY,
    UNKNOWN,
    PERMISSION,
    RESPONSE,
    NOT_DELIVERY_AD,
    /** A reason the app's listener does not list. */
    NETWORK,
}
