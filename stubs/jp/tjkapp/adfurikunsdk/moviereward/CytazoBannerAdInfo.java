/* Stand-in for the ad SDK's loaded-banner info (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoBannerAdInfo {
    private final String mAdNetworkKey;
    private final String mTitle;
    private final String mDescription;

    CytazoBannerAdInfo(String adNetworkKey, String title, String description) {
        mAdNetworkKey = adNetworkKey;
        mTitle = title;
        mDescription = description;
    }

    public String getAdNetworkKey() {
        return mAdNetworkKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
