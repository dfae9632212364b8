/* Stand-in for the ad SDK's interstitial listener (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoInterListener {
    void onPrepareSuccess(boolean isReward);

    void onPrepareFailure(CytazoMovieError error);

    void onStartShowing(InterData data);

    void onStartPlaying(InterData data);

    void onFinishedPlaying(InterData data);

    void onFailedPlaying(InterData data);

    void onAdClose(InterData data);

    void onClick(InterData data);
}
