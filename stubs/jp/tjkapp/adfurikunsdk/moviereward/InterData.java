/* Stand-in for the ad SDK's interstitial play data (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public class InterData {
    private final String mAdnetworkKey;

    InterData(String adnetworkKey) {
        mAdnetworkKey = adnetworkKey;
    }

    public String getAdnetworkKey() {
        return mAdnetworkKey;
    }
}
