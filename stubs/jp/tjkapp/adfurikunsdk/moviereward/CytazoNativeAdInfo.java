/* Stand-in for the ad SDK's loaded native-ad info (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoNativeAdInfo extends CytazoBannerAdInfo {
    CytazoNativeAdInfo(String adNetworkKey, String title, String description) {
        super(adNetworkKey, title, description);
    }
}
