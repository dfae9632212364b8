/*
 * Wraps one AdMob rewarded ad for a single ad unit. init stores the unit id and load requests an
 * ad. The load callback stores the returned RewardedAd, which makes isPrepared true and sends
 * onPrepareSuccess to the listener. play attaches a content callback and shows the stored ad.
 * Dismissal or a show failure clears the ad, so another load is needed before the next play.
 * destroy resets the ad, the callback, the listener and the unit id, so init must run again before
 * load does anything.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback


class AdMobHighReward {

    private var listener: AdMobHighFullScreenListener? = null

    private var rewardedAd: RewardedAd? = null
    private var loadCallback: RewardedAdLoadCallback? = null
    private var adUnitId = ""

    /**
     * Only one instance is created, kept in loadCallback and reused for every load. On failure it
     * clears any stored ad, so isPrepared reports false.
     */
    class AdMobHighRewardLoadCallback(private val reward: AdMobHighReward)
        : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            reward.rewardedAd = rewardedAd
            reward.listener?.onPrepareSuccess()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            reward.rewardedAd = null
            reward.listener?.onPrepareFailure(adError.code, adError.message)
        }
    }

    class AdMobHighRewardContentCallback(private val reward: AdMobHighReward)
        : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // Cleared before notifying, so isPrepared is already false and a load started from
            // the listener can proceed.
            reward.rewardedAd = null
            reward.listener?.onAdClose()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            reward.rewardedAd = null
            reward.listener?.onFailedPlaying(adError.code, adError.message)
        }

        override fun onAdImpression() {
            super.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            reward.listener?.onStartPlaying()
        }
    }

    fun load(
        activity: Activity?,
        isTestMode: Boolean?
    ) {
        // Returns without any listener callback when there is no activity, when the unit id is
        // blank (before init or after destroy), or when an ad is already held. Repeated loads
        // therefore never replace a prepared ad.
        if (activity == null || adUnitId.isBlank() || isPrepared()) {
            return
        }

        val builder = AdRequest.Builder()

        // When isTestMode is null no extras are added. Otherwise "npa" is sent as "1" for true or
        // "0" for false through the AdMob adapter.
        isTestMode?.let {
            val extras = Bundle()
            extras.putString("npa", if (it) "1" else "0" )
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        if (loadCallback == null) {
            loadCallback = AdMobHighRewardLoadCallback(this)
        }

        loadCallback?.let {
            RewardedAd.load(activity, adUnitId, builder.build(), it)
        }
    }

    fun play(activity: Activity?) {
        activity?.let {
            rewardedAd?.let { rewardedAd ->
                rewardedAd.fullScreenContentCallback = AdMobHighRewardContentCallback(this)
                // The reward lambda reports onFinishPlaying, which is separate from the onAdClose
                // sent on dismissal. With no activity or no stored ad, play does nothing and
                // reports nothing.
                rewardedAd.show(it) {
                    listener?.onFinishPlaying()
                }
            }
        }
    }

    fun destroy() {
        rewardedAd = null
        loadCallback = null
        listener = null
        adUnitId = ""
    }

    fun init(adUnitId: String?) {
        this.adUnitId = adUnitId ?: ""
    }

    fun isPrepared(): Boolean = rewardedAd != null

    fun setListener(listener: AdMobHighFullScreenListener?) {
        this.listener = listener
    }

}
