/* Stand-in for the ad SDK's rewarded-video listener (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoMovieRewardListener {
    void onPrepareSuccess(boolean isManualMode);

    void onPrepareFailure(CytazoMovieError error);

    void onStartPlaying(MovieRewardData data);

    void onFinishedPlaying(MovieRewardData data);

    void onFailedPlaying(MovieRewardData data);

    void onAdClose(MovieRewardData data);
}
