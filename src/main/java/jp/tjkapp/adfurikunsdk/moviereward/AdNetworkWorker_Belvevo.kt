/*
 * Connects the Belvevo SDK to the AdNetworkWorker flow, loading and showing either a fullscreen
 * interstitial or a rewarded ad depending on isInterstitialMode(). initWorker reads frame_id from
 * the network params into frameId. preload then builds the matching ad object with a listener
 * created once, and play shows whichever object was loaded. The listener callbacks turn SDK events
 * into the base class's notify and sendLoadFail calls, so prepare, start, reward, close, finish
 * and failure reach the base class the same way in both modes. destroy drops all four SDK
 * references and dismisses the interstitial first.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import net.belvevo.listener.AdFullscreenInterstitialListener
import net.belvevo.sdk.rewardedad.BelvevoRewardedAd
import net.belvevo.sdk.rewardedad.BelvevoRewardedAdException
import net.belvevo.view.AdFullscreenInterstitial

internal class AdNetworkWorker_Belvevo(adNetworkKey: String): AdNetworkWorker() {

    /**
     * Stays empty until initWorker sets it, and preload loads nothing while it is blank.
     */
    private var frameId: String = ""
    /**
     * Assigned in the init block from the constructor argument, and reused as the key in every
     * load-failure report.
     */
    private val adNetworkKey: String
    /**
     * Only the object for the current mode is filled in, and isPrepared and play read that same
     * one through isInterstitialMode().
     */
    private var rewardedAd: BelvevoRewardedAd? = null
    /**
     * Built on the first rewarded preload and reused by later loads until destroy clears it.
     */
    private var rewardListener: BelvevoRewardedAd.Listener? = null
    private var interstitial: AdFullscreenInterstitial? = null
    private var interstitialListener: AdFullscreenInterstitialListener? = null

    override fun getAdNetworkName(): String {
        return "Belvevo"
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Params are valid only when the bundle is non-null and its frame_id passes
     * isAdNetworkParamsValid. Any exception thrown while reading or checking counts as invalid and
     * is not rethrown.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var isValid = false
        if (params != null) {
            try {
                isValid = isAdNetworkParamsValid(params.getString("frame_id"))
            } catch (_: Exception) {}
        }
        return isValid
    }

    override fun isPrepared(): Boolean {
        // A null ad object gives false, so nothing counts as prepared before the first preload.
        val result = if (isInterstitialMode())
            interstitial?.isLoaded == true
        else
            rewardedAd?.isAvailable == true
        LogUtil.debug(LOG_TAG, "${logPrefix()}: try isPrepared: $result")
        return result
    }

    override fun initWorker() {
        LogUtil.debug(LOG_TAG, "${logPrefix()}: init")
        val params = adNetworkParams()
        // A missing bundle and a missing key both give "", which triggers sendInitFailure below.
        // frameId then stays empty, so later preload calls return without loading.
        frameId = params?.getString("frame_id") ?: ""
        if (frameId.isBlank()) {
            val message = "${logPrefix()}: init is failed. frame_id is empty"
            LogUtil.debug(LOG_TAG, message)
            sendInitFailure(message)
        }
    }

    override fun preload() {
        // Uses the base loading flag to skip a second load while one is still pending.
        if (getMIsLoading()) {
            LogUtil.debug(LOG_TAG, "${logPrefix()}: preload - already loading... skip")
            return
        }
        if (frameId.isNotBlank()) {
            // With no current activity, preload does nothing and reports no failure.
            CytazoSdk.currentActivity?.let { activity ->
                if (isInterstitialMode()) {
                    // インタースティシャルモード
                    val worker = this
                    if (interstitialListener == null) {
                        interstitialListener = object : AdFullscreenInterstitialListener() {
                            override fun onCloseAd() {
                                super.onCloseAd()
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: AdFullscreenInterstitialListener.onCloseAd")
                                // This listener has no separate reward callback, so every close
                                // reports a reward, followed by closed and then finished.
                                worker.notifyReward()
                                worker.notifyClosed()
                                worker.notifyFinished()
                            }

                            override fun onShowAd() {
                                super.onShowAd()
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: AdFullscreenInterstitialListener.onShowAd")
                                worker.notifyPlayStarted()
                            }

                            // Display-rate cancellation and taps are only logged and change no
                            // state.
                            override fun onCancelDisplayRate() {
                                super.onCancelDisplayRate()
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: AdFullscreenInterstitialListener.onCancelDisplayRate")
                            }

                            override fun onTapAd() {
                                super.onTapAd()
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: AdFullscreenInterstitialListener.onTapAd")
                            }

                            override fun onLoadFailure(e: Exception) {
                                super.onLoadFailure(e)
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: AdFullscreenInterstitialListener.onLoadFailure")
                                // onLoadFailure gives an Exception and no code, so the failure is
                                // reported under the network key alone, first to sendLoadFail and
                                // then as an AdNetworkError.
                                worker.sendLoadFail(worker.getAdNetworkKey(), isNotify = true)
                                worker.notifyError(AdNetworkError(worker.getAdNetworkKey()))
                            }

                            override fun onReceiveAd() {
                                super.onReceiveAd()
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: AdFullscreenInterstitialListener.onReceiveAd")
                                worker.notifyPrepareSuccess()
                            }

                            override fun onShowFailure(e: Exception) {
                                super.onShowFailure(e)
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: AdFullscreenInterstitialListener.onShowFailure")
                                worker.notifyFailedPlaying()
                            }
                        }
                    }
                    // A new interstitial is built on each preload. super.preload() runs before
                    // load(), so the base step comes before any load callback can fire.
                    val ad = AdFullscreenInterstitial(activity, frameId, interstitialListener)
                    super.preload()
                    ad.load()
                    interstitial = ad
                } else {
                    // リワードモード
                    val worker = this
                    if (rewardListener == null) {
                        rewardListener = object : BelvevoRewardedAd.Listener {
                            override fun onStarted(ad: BelvevoRewardedAd) {
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onStarted")
                                worker.notifyPlayStarted()
                            }

                            // In rewarded mode the reward comes only from onShouldReward, apart
                            // from onClosed, so a close without this callback reports no reward.
                            override fun onShouldReward(ad: BelvevoRewardedAd) {
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onShouldReward")
                                worker.notifyReward()
                            }

                            // The SDK error code is passed to both sendLoadFail and
                            // AdNetworkError, so the reported failure carries the network's own
                            // code.
                            override fun onLoadFailed(ad: BelvevoRewardedAd, error: BelvevoRewardedAdException) {
                                LogUtil.detail(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onLoadFailed code: ${error.code}")
                                worker.sendLoadFail(worker.getAdNetworkKey(), error.code, isNotify = true)
                                worker.notifyError(AdNetworkError(worker.getAdNetworkKey(), error.code))
                            }

                            override fun onClicked(ad: BelvevoRewardedAd) {
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onClicked")
                            }

                            override fun onClosed(ad: BelvevoRewardedAd) {
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onClosed")
                                worker.notifyClosed()
                                worker.notifyFinished()
                            }

                            override fun onPlaybackFailed(
                                ad: BelvevoRewardedAd,
                                error: BelvevoRewardedAdException,
                            ) {
                                LogUtil.detail(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onPlaybackFailed code: ${error.code}")
                                worker.notifyFailedPlaying(error.code)
                            }

                            override fun onLoaded(ad: BelvevoRewardedAd) {
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onLoaded")
                                worker.notifyPrepareSuccess()
                            }

                            override fun onOpened(ad: BelvevoRewardedAd) {
                                LogUtil.debug(LOG_TAG, "${worker.logPrefix()}: BelvevoRewardedAd.Listener.onOpened")
                            }
                        }
                    }
                    // rewardListener was just assigned if it was null, so this let always runs
                    // when preload gets here.
                    rewardListener?.let { listener ->
                        rewardedAd = BelvevoRewardedAd(frameId, listener).apply {
                            // Inside apply, super still refers to this worker's base class, not to
                            // BelvevoRewardedAd. The base preload runs before load(activity).
                            super.preload()
                            load(activity)
                        }
                    }
                }
            }
        }
    }

    override fun play() {
        // The base play step runs before the ad is shown.
        super.play()
        CytazoSdk.currentActivity?.let { activity ->
            if (isInterstitialMode()) {
                interstitial?.show()
            } else {
                rewardedAd?.show(activity)
            }
            // The playing flag is set as soon as show is requested, not when onStarted or onShowAd
            // arrives. With no current activity, neither show nor the flag happens, even for the
            // interstitial, whose show() takes no activity.
            setMIsPlaying(true)
        }
    }

    override fun destroy() {
        super.destroy()
        rewardedAd = null
        rewardListener = null
        // The interstitial is dismissed before its reference is dropped, while the rewarded ad is
        // only released.
        interstitial?.apply {
            dismiss()
        }
        interstitial = null
        interstitialListener = null
    }

    init {
        this.adNetworkKey = adNetworkKey
    }

    companion object {
        /**
         * Tag used by every LogUtil call in this worker.
         */
        private const val LOG_TAG = "cytazo"
    }
}
