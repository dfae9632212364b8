/*
 * Connects the Vungle SDK to the AdNetworkWorker lifecycle. initWorker reads the application and
 * placement ids from the worker options, sends COPPA and consent status, builds a shared AdConfig,
 * and starts Vungle init if it has not already run, recording progress through FileUtil. preload
 * then polls every three seconds until Vungle reports it is initialized or the timeout passes, and
 * then loads the placement. isPrepared asks Vungle whether the placement can play. play applies
 * the sound setting to the same AdConfig and forwards playback callbacks, but only those whose id
 * matches the stored placement. initWorker must succeed first; otherwise the placement is null and
 * loading and playing do nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.vungle.warren.AdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * adNetworkKey is returned unchanged by getAdNetworkKey and is the key under which FileUtil state
 * and load errors are recorded.
 */
internal open class AdNetworkWorker_Vungle(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Stays null until initWorker passes both option checks; loadAd and playAd receive this one
     * instance, so the muted flag set in play carries over to later loads.
     */
    private var adConfig: AdConfig? = null
    /**
     * Every Vungle callback compares its id with this value, so events for other placements are
     * ignored.
     */
    private var placementReferenceId: String? = null

    companion object

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", logPrefix()+" : Vungle init")

        // Without an app context, init stops silently, and notifyInitFail is not called.
        val context = CytazoSdk.appContext ?: return

        // Only null is rejected here; the placement id below is also rejected when blank.
        val appId = getOptions()?.getString("application_id")
        if (appId == null) {
            val msg = logPrefix()+": init is failed. application_id is empty"
            LogUtil.debug("cytazo", msg)
            notifyInitFail(msg)
            return
        }

        placementReferenceId = getOptions()?.getString("placement_reference_id")
        if (placementReferenceId.isNullOrBlank()) {
            val msg = logPrefix()+": init is failed. placement_id is empty"
            LogUtil.debug("cytazo", msg)
            notifyInitFail(msg)
            return
        }

        try {
            // Any age above zero counts as known: 12 gives COPPA true and 13 gives false, while 0
            // or below skips the call.
            val age = CytazoMovieOptions.getCommonUserAge()
            if (age > 0) {
                Vungle.updateUserCoppaStatus(age < 13)
            }
            // A null consent value leaves Vungle's consent status as it was.
            CytazoMovieOptions.getHasUserConsent()?.let {
                Vungle.updateConsentStatus(if (it) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT, "3.16.0")
            }
        } catch (e : NoSuchMethodError) {
            // Ignore
        }

        // Built here, so load and play get it even when Vungle was initialized before this worker.
        adConfig = AdConfig().apply {
            setBackButtonImmediatelyEnabled(false)
            setImmersiveMode(true)
        }

        // Vungle init runs once per process. The INITIALIZING state is reset to NOTHING on
        // success, on error or on auto-cache, and an init error is only logged, so a later preload
        // retries until its timeout.
        if(!Vungle.isInitialized()) {
            FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
            Vungle.init(appId, context, object : InitCallback {
                override fun onSuccess() {
                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("cytazo", logPrefix()+": InitCallback.onSuccess")
                }

                override fun onError(exception: VungleException?) {
                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug_e("cytazo", logPrefix()+": InitCallback.onError, reason: ${exception?.localizedMessage}")
                }

                override fun onAutoCacheAdAvailable(placementId: String?) {
                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("cytazo", logPrefix()+": InitCallback.onAutoCacheAdAvailable")
                }
            })
        }
    }

    override fun preload() {
        // Resetting the counter gives each preload call a full timeout window.
        setRetryCount(0)
        loadWithRetry()
    }

    private fun loadWithRetry() {
        // The retry runnable clears mIsLoading before calling back in, so this guard does not
        // block its own retry.
        if (mIsLoading) {
            LogUtil.debug("cytazo", logPrefix()+" : preload() already loading. skip")
            return
        }

        if (!Vungle.isInitialized()) {
            // 初期化完了まで3秒ごとにリトライし、タイムアウトしたら中止する
            if (getRetryCount() * 3000L >= getTimeoutSeconds() * 1000L) {
                LogUtil.debug("cytazo", "${logPrefix()}: Retry Time Out")
                return
            }
            // With a timeout of 10 seconds, counts 0 to 3 pass the check (0 to 9000 ms is less
            // than 10000 ms), and count 4 reaches 12000 ms and stops. That allows at most four
            // retries, and the timeout sends no load-fail notification.
            setRetryCount(getRetryCount() + 1)
            CytazoSdk.runOnMainThread(object : Runnable {
                override fun run() {
                    mIsLoading = false
                    loadWithRetry()
                }
            }, 3000L)
            LogUtil.debug("cytazo", "${logPrefix()}: !isInitialized() Retry")
            return
        }

        // super.preload() runs only once the SDK is ready and a placement is known.
        placementReferenceId?.let { placementReferenceId ->
            super.preload()

            Vungle.loadAd(placementReferenceId, adConfig, object : LoadAdCallback {
                override fun onAdLoad(id: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": LoadAdCallback.onAdLoad placementReferenceId:${id}")

                    // The stored placement is read again at callback time instead of using the
                    // captured one, so it matches what the worker holds now.
                    this@AdNetworkWorker_Vungle.placementReferenceId?.let { referenceId ->
                        if (!referenceId.isNullOrBlank() && referenceId == id) {
                            notifyPrepareSuccess()
                        }
                    }
                }

                override fun onError(id: String?, exception: VungleException?) {
                    LogUtil.debug_e("cytazo", logPrefix()+": LoadAdCallback.onError placementReferenceId:${id}")
                    LogUtil.debug_e("cytazo", exception.toString())

                    this@AdNetworkWorker_Vungle.placementReferenceId?.let { referenceId ->
                        if (!referenceId.isNullOrBlank() && referenceId == id) {
                            // When the exception is null, the code becomes 0 and the message null;
                            // the same values go to both the error record and the fail
                            // notification.
                            recordLoadError(AdNetworkError(getAdNetworkKey(), exception?.exceptionCode ?: 0, exception?.localizedMessage))
                            notifyLoadFail(getAdNetworkKey(), exception?.exceptionCode ?: 0, exception?.localizedMessage, true)
                        }
                    }
                }
            })
        }
    }

    override fun isPrepared(): Boolean {
        // Returns false when there is no placement, and canPlayAd is asked only after
        // isInitialized is true.
        val isPrepared = placementReferenceId?.let { id ->
            Vungle.isInitialized() && Vungle.canPlayAd(id)
        } ?: false

        LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()

        // ENABLE unmutes and DISABLE mutes; any other status keeps whatever muted state the shared
        // config last had.
        placementReferenceId?.let { placementReferenceId ->
            if (CytazoMovieOptions.soundStatus == CytazoSdk.Sound.ENABLE) {
                adConfig?.setMuted(false)
            } else if (CytazoMovieOptions.soundStatus == CytazoSdk.Sound.DISABLE) {
                adConfig?.setMuted(true)
            }

            // The flag is set before playAd, so it is already true when the callbacks arrive.
            mIsPlaying = true

            Vungle.playAd(placementReferenceId, adConfig, object : PlayAdCallback {
                override fun creativeId(creativeId: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.creativeId, creativeId:$creativeId")
                }

                override fun onAdStart(id: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.onAdStart")

                    this@AdNetworkWorker_Vungle.placementReferenceId?.let { referenceId ->
                        if (!referenceId.isNullOrBlank() && referenceId == id) {
                            notifyStartPlaying()
                        }
                    }
                }

                override fun onAdEnd(id: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.onAdEnd")

                    this@AdNetworkWorker_Vungle.placementReferenceId?.let { referenceId ->
                        if (!referenceId.isNullOrBlank() && referenceId == id) {
                            // onAdRewarded calls notifyFinishPlaying unconditionally, while here
                            // it depends on needsFinishNotification(). Close and play end always
                            // follow, in that order.
                            if (needsFinishNotification()) {
                                notifyFinishPlaying()
                            }
                            notifyCloseAd()
                            notifyPlayEnd()
                        }
                    }
                }

                // This overload only logs; closing is handled by the one-argument onAdEnd.
                override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.onAdEnd, completed:$completed, isCTAClicked:$isCTAClicked")
                }

                override fun onAdClick(id: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.onAdClick")
                }

                override fun onAdRewarded(id: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.onAdRewarded")

                    this@AdNetworkWorker_Vungle.placementReferenceId?.let { referenceId ->
                        if (!referenceId.isNullOrBlank() && referenceId == id) {
                            notifyFinishPlaying()
                        }
                    }
                }

                override fun onAdLeftApplication(id: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.onAdLeftApplication")
                }

                // A play error only sends notifyFailedPlaying; no close or play-end notification
                // follows from here.
                override fun onError(id: String?, exception: VungleException?) {
                    LogUtil.debug("cytazo", "${logPrefix()}: PlayAdCallback.onError, reason: ${exception?.localizedMessage}")

                    this@AdNetworkWorker_Vungle.placementReferenceId?.let { referenceId ->
                        if (!referenceId.isNullOrBlank() && referenceId == id) {
                            notifyFailedPlaying()
                        }
                    }
                }

                override fun onAdViewed(id: String?) {
                    LogUtil.debug("cytazo", logPrefix()+": PlayAdCallback.onAdViewed")
                }
            })
        }
    }

    /**
     * Both keys must pass isAdNetworkParamsValid. A null config, or any exception thrown while
     * reading it, gives false.
     */
    override fun isCheckParams(config: Bundle?): Boolean {
        var ret = false
        if (config != null) {
            try {
                if(isAdNetworkParamsValid(config.getString("application_id"))
                    && isAdNetworkParamsValid(config.getString("placement_reference_id"))) {
                    ret = true
                }
            } catch(e: Exception) {}
        }
        return ret
    }
}
