/* Stand-in for the ad SDK's rewarded-video play data (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
    private final String mAdnetworkKey;

    MovieRewardData(String adnetworkKey) {
        mAdnetworkKey = adnetworkKey;
    }

    public String getAdnetworkKey() {
        return mAdnetworkKey;
    }
}
