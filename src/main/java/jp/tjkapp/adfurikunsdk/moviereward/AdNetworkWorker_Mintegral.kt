/*
 * Adapts the Mintegral SDK to the AdNetworkWorker lifecycle. initWorker checks four Bundle
 * parameters, applies consent, starts the SDK and builds either an interstitial handler or a
 * reward video handler, depending on isInterstitial(). The SDK's listener callbacks are turned
 * into the base class notify and send calls. preload loads the handler, isPrepared asks it for
 * readiness, play shows it and destroy clears its caches and drops it. Each later method branches
 * on isInterstitial() the same way initWorker did, so it does nothing until initWorker has stored
 * a handler.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * Mintegral ネットワークのインテグレーション Worker クラス
 */
@Suppress("unused")
internal open class AdNetworkWorker_Mintegral(private val adNetworkKey: String): AdNetworkWorker() {
    /**
     * Set only by initWorker when isInterstitial() is false; stays null if the context is missing
     * or parameters are blank, which makes isPrepared return false and play and preload do
     * nothing.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    /**
     * Counterpart of rewardVideoHandler for the interstitial branch; a single initWorker call sets
     * at most one of the two.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * Returns true only when all four keys pass isAdNetworkParamsValid; a null Bundle makes the
     * let yield null, which is not == true, and any exception thrown while reading is swallowed
     * and also gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var ret = false
        try {
            if (params?.let {
                    isAdNetworkParamsValid(it.getString(APP_KEY))
                        && isAdNetworkParamsValid(it.getString(APP_ID))
                            && isAdNetworkParamsValid(it.getString(PLACEMENT_ID))
                            && isAdNetworkParamsValid(it.getString(UNIT_ID))
                } == true) {
                ret = true
            }
        } catch (_: Exception) {
        }
        return ret
    }

    override fun initWorker() {
        // If the app context is null the whole method body is skipped, without calling
        // notifyInitFail.
        LogUtil.debug("cytazo", "${logTag()}: mintegral init")
        (CytazoSdk.getAppContext())?.let { context ->
            val appKey = getParams()?.getString(APP_KEY) ?: ""
            val appId = getParams()?.getString(APP_ID) ?: ""
            // Blank credentials stop init before the SDK is touched, and the caller is told
            // through notifyInitFail.
            if (appKey.isBlank() || appId.isBlank()) {
                "${logTag()}: init is failed. app_key is empty or app_id is empty".let {
                    LogUtil.debug("cytazo", it)
                    notifyInitFail(it)
                }
                return
            }
            val placementId = getParams()?.getString(PLACEMENT_ID) ?: ""
            val unitId = getParams()?.getString(UNIT_ID) ?: ""
            // Placement and unit IDs are checked separately because they are needed only to build
            // the handler, not to start the SDK.
            if (placementId.isBlank() || unitId.isBlank()) {
                "${logTag()}: init is failed. placement_id is empty or unit_id is empty".let {
                    LogUtil.debug("cytazo", it)
                    notifyInitFail(it)
                }
                return
            }
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            // If the configuration map is null, SDK init and consent are skipped, but a handler is
            // still built below. Consent is sent before init: true passes 1, false passes 0, and a
            // null hasUserConsent sends nothing.
            sdk.getMBConfigurationMap(appId, appKey)?.let { map ->
                CytazoMovieOptions.hasUserConsent?.let{ hasUserConsent ->
                    sdk.setConsentStatus(context, if (hasUserConsent) {
                        1
                    } else {
                        0
                    })
                }
                // Both callbacks only log; neither calls notifyInitFail or any other notify
                // method, so SDK init failures do not reach the caller.
                sdk.init(map, context, object : SDKInitStatusListener {
                    override fun onInitFail(msg: String) {
                        "${logTag()}: SDKInitStatusListener.onInitFail message: $msg".let {
                            LogUtil.debug("cytazo", it)
                        }
                    }

                    override fun onInitSuccess() {
                        LogUtil.debug("cytazo", "${logTag()}: SDKInitStatusListener.onInitSuccess")
                    }
                })
            }
            if (isInterstitial()) {
                MBNewInterstitialHandler(context, placementId, unitId).also { handler ->
                    handler.setInterstitialVideoListener(object: NewInterstitialListener {
                        override fun onAdClicked(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        }

                        // notifyCloseCompleted runs before notifyFinish, the same order as the
                        // reward branch.
                        override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            notifyCloseCompleted()
                            notifyFinish()
                        }

                        // Only logs; closing is reported through onAdClose.
                        override fun onAdCloseWithNIReward(ids: MBridgeIds?, reward: RewardInfo?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onAdCloseWithNIReward placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        }

                        override fun onAdShow(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            notifyPlayStart()
                        }

                        override fun onEndcardShow(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        }

                        // Only logs; readiness is reported from onResourceLoadSuccess instead.
                        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onLoadCampaignSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        }

                        override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onResourceLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                            // A load failure is both sent with code 0 and reported to the caller
                            // as an AdNetworkError with a null second argument; a null message
                            // becomes an empty string in both.
                            sendLoadFail(getAdNetworkKey(), 0, message ?: "", true)
                            notifyLoadError(AdNetworkError(getAdNetworkKey(), null, message ?: ""))
                        }

                        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onResourceLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            // This is the interstitial event that drives notifyPrepareSuccess.
                            notifyPrepareSuccess()
                        }

                        override fun onShowFail(ids: MBridgeIds?, message: String?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                            // Show failures use code 0 and an empty string for a null message.
                            notifyFailedPlaying(0, message ?: "")
                        }

                        override fun onVideoComplete(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: NewInterstitialListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            notifyPlayComplete()
                        }

                    })
                }.let {
                    interstitialHandler = it
                }
            } else {
                MBRewardVideoHandler(context, placementId, unitId).also { handler ->
                    handler.setRewardVideoListener(object: RewardVideoListener {
                        override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            notifyCloseCompleted()
                            notifyFinish()
                        }

                        override fun onAdShow(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            notifyPlayStart()
                        }

                        override fun onEndcardShow(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        }

                        // Only logs; for reward video the prepare signal comes from
                        // onVideoLoadSuccess.
                        override fun onLoadSuccess(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        }

                        override fun onShowFail(ids: MBridgeIds?, message: String?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                            notifyFailedPlaying(0, message ?: "")
                        }

                        override fun onVideoAdClicked(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onVideoAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        }

                        override fun onVideoComplete(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            notifyPlayComplete()
                        }

                        // Same failure reporting as the interstitial onResourceLoadFail: code 0,
                        // null second argument, empty string for a null message.
                        override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onVideoLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                            sendLoadFail(getAdNetworkKey(), 0, message ?: "", true)
                            notifyLoadError(AdNetworkError(getAdNetworkKey(), null, message ?: ""))
                        }

                        override fun onVideoLoadSuccess(ids: MBridgeIds?) {
                            LogUtil.debug("cytazo", "${logTag()}: RewardVideoListener.onVideoLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            notifyPrepareSuccess()
                        }
                    })
                }.let {
                    rewardVideoHandler = it
                }
            }
        }
    }

    /**
     * The reward branch also requires that no play is in progress, while the interstitial branch
     * asks only the handler. For example, a ready reward handler with mIsPlaying true returns
     * false, whereas a ready interstitial handler returns true.
     */
    override fun isPrepared(): Boolean {
        return if (isInterstitial()) {
            interstitialHandler?.isReady ?: false
        } else {
            (rewardVideoHandler?.isReady ?: false) && !mIsPlaying
        }.also {
            LogUtil.debug("cytazo", "${logTag()}: try isPrepared: $it")
        }
    }

    /**
     * super.play() runs first on every call; everything after it happens only if a handler exists
     * and reports isReady.
     */
    override fun play() {
        super.play()
        if (isInterstitial()) {
            interstitialHandler?.let { handler ->
                if (handler.isReady) {
                    // ENABLE passes 2 and DISABLE passes 1 to playVideoMute; any other soundStatus
                    // makes no call, leaving the handler's current setting.
                    CytazoMovieOptions.run {
                        if (soundStatus == CytazoSdk.Sound.ENABLE) {
                            handler.playVideoMute(2)
                        } else if (soundStatus == CytazoSdk.Sound.DISABLE) {
                            handler.playVideoMute(1)
                        }
                    }
                    // mIsPlaying is set before show() so the flag is already true when show
                    // starts; here it follows the mute call, while the reward branch sets it
                    // first.
                    mIsPlaying = true
                    handler.show()
                }
            }
        } else {
            rewardVideoHandler?.let { handler ->
                if (handler.isReady) {
                    mIsPlaying = true
                    CytazoMovieOptions.run {
                        if (soundStatus == CytazoSdk.Sound.ENABLE) {
                            handler.playVideoMute(2)
                        } else if (soundStatus == CytazoSdk.Sound.DISABLE) {
                            handler.playVideoMute(1)
                        }
                    }
                    handler.show()
                }
            }
        }
    }

    /**
     * Returns early while mIsLoading is set, so a second call made during a load does not start
     * another.
     */
    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${logTag()} : preload() already loading. skip")
            return
        }
        if (isInterstitial()) {
            interstitialHandler?.let { handler ->
                if (!handler.isReady) {
                    // super.preload() runs only when a handler exists and is not ready yet, so
                    // calling preload on a ready handler changes no base class state.
                    super.preload()
                    handler.load()
                }
            }
        } else {
            rewardVideoHandler?.let { handler ->
                if (!handler.isReady) {
                    super.preload()
                    handler.load()
                }
            }
        }
    }

    /**
     * super.destroy() runs first. The reward handler clears both bitmap and video caches, the
     * interstitial handler only its video cache. Both fields are then nulled, so later isPrepared
     * returns false and play and preload do nothing.
     */
    override fun destroy() {
        super.destroy()
        rewardVideoHandler?.clearBitmapCache()
        rewardVideoHandler?.clearVideoCache()
        rewardVideoHandler = null
        interstitialHandler?.clearVideoCache()
        interstitialHandler = null
    }

    /**
     * Bundle keys read by both isCheckParams and initWorker, so renaming one changes both
     * validation and init.
     */
    companion object {
        private const val APP_KEY = "app_key"
        private const val APP_ID = "app_id"
        private const val PLACEMENT_ID = "placement_id"
        private const val UNIT_ID = "unit_id"
    }
}
