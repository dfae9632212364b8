/* Stand-in for the ad SDK's native-ad load listener (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoNativeAdLoadListener {
    void onNativeAdLoadFinish(CytazoNativeAdInfo nativeAdInfo, String appId);

    void onNativeAdLoadError(CytazoMovieError error, String appId);
}
