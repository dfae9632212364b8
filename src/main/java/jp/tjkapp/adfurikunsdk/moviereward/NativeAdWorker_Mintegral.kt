/*
 * Adapts a Mintegral native advanced ad handler to the NativeAdWorker contract. initWorker checks
 * four option keys, starts the Mintegral SDK and builds one handler with a shared listener;
 * preload asks it to load, and the listener turns load, click and impression callbacks into the
 * worker's notify calls. The handler and adInfo fields are the shared state: isPrepared needs
 * both, destroy clears both, and preload does nothing before initWorker builds a handler or after
 * destroy. setup and changeAdSize fit the handler's view into a box at a fixed ratio, and play
 * applies the sound option and centering on each call.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBMultiStateEnum
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.NativeAdvancedAdListener
import com.mbridge.msdk.out.SDKInitStatusListener

internal class NativeAdWorker_Mintegral internal constructor(private val adNetworkKey: String) : NativeAdWorker() {
    companion object {
        /**
         * Target width-to-height ratio that calculateAdSize fits the ad view to.
         */
        private const val DEFAULT_LAYOUT_RATIO = 1.28f
    }

    /**
     * Created only by an initWorker call that gets past every check; every other method treats
     * null as nothing to do.
     */
    private var nativeAdvancedHandler: MBNativeAdvancedHandler? = null
    /**
     * Built on the first initWorker call that reaches handler creation, then reused by later calls
     * until destroy clears it.
     */
    private var nativeAdListener: NativeAdvancedAdListener? = null

    /**
     * Set on load success and read by isPrepared as the loaded flag.
     */
    private var adInfo: CytazoNativeAdInfo? = null

    /**
     * Returns the largest width and height with ratio 1.28 that fit inside the given box, width in
     * [0] and height in [1]. Example: 1000x500 has ratio 2.0, so the width becomes 1000/2.0*1.28 =
     * 640 and the result is 640x500; 500x1000 has ratio 0.5, so the height becomes 1000/1.28*0.5 ≈
     * 390 and the result is 500x390.
     */
    private fun calculateAdSize(adViewWidth: Int, adViewHeight: Int): IntArray {
        val result = IntArray(2)
        val widthFloat = adViewWidth.toFloat()
        val heightFloat = adViewHeight.toFloat()
        val screenRatio = widthFloat / heightFloat
        // A box wider than the target keeps its full height and shrinks its width to height*1.28.
        // With zero height and positive width the ratio is infinite, so this branch gives 0x0.
        if (screenRatio > DEFAULT_LAYOUT_RATIO) {
            result[0] = (widthFloat / screenRatio * DEFAULT_LAYOUT_RATIO).toInt()
            result[1] = adViewHeight
        } else {
            result[0] = adViewWidth
            result[1] = (heightFloat / DEFAULT_LAYOUT_RATIO * screenRatio).toInt()
        }
        return result
    }

    private fun applyLayoutSize(width: Int, height: Int) {
        val adSizeXY = calculateAdSize(width, height)

        // Center gravity keeps the trimmed view in the middle of a FrameLayout parent; with no
        // handler yet, nothing is applied.
        val params = FrameLayout.LayoutParams(adSizeXY[0], adSizeXY[1])
        params.gravity = Gravity.CENTER
        nativeAdvancedHandler?.adViewGroup?.layoutParams = params
    }

    override fun changeAdSize(width: Int, height: Int) {
        applyLayoutSize(width, height)
    }

    override fun destroy() {
        super.destroy()
        // Releases the Mintegral handler, then clears all three fields, so isPrepared returns
        // false and preload does nothing until initWorker runs again.
        nativeAdvancedHandler?.release()
        nativeAdvancedHandler = null
        nativeAdListener = null
        adInfo = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun getNativeAdView(): View? = nativeAdvancedHandler?.adViewGroup

    /**
     * Without a current activity this returns silently: no onInitFailed call and no handler.
     * Missing keys are reported through onInitFailed in two stages, app credentials first, then
     * placement and unit ids.
     */
    override fun initWorker() {
        LogUtil.debug("cytazo", this.j() + ": init")

        val activity = CytazoSdk.currentActivity
        if (activity != null) {
            val appKey = getOptions()?.getString("app_key") ?: ""
            val appId = getOptions()?.getString("app_id") ?: ""
            if (appKey.isBlank() || appId.isBlank()) {
                val message = "${getLogPrefix()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.debug("cytazo", message)
                onInitFailed(message)
            } else {
                val placementId = getOptions()?.getString("placement_id") ?: ""
                val unitId = getOptions()?.getString("unit_id") ?: ""
                if (placementId.isBlank() || unitId.isBlank()) {
                    val message = "${getLogPrefix()}: init is failed. placement_id is empty or unit_id is empty"
                    LogUtil.debug("cytazo", message)
                    onInitFailed(message)
                } else {
                    val sdk = MBridgeSDKFactory.getMBridgeSDK()
                    // If no configuration map comes back, SDK init and the consent call are
                    // skipped, but the handler below is still created. Consent is sent as 1 or 0
                    // only when the option is set; when it is null, no consent status is sent.
                    sdk.getMBConfigurationMap(appId, appKey)?.let {
                        if (CytazoMovieOptions.hasUserConsent != null) {
                            sdk.setConsentStatus(activity, if (CytazoMovieOptions.hasUserConsent == true) 1 else 0)
                        }
                        // The init result is only logged, so it blocks neither handler creation
                        // nor loading.
                        sdk.init(it, activity.applicationContext,
                            object : SDKInitStatusListener {
                                override fun onInitFail(msg: String?) {
                                    LogUtil.debug("cytazo", "${getLogPrefix()}: SDKInitStatusListener.onInitFail message: $msg")
                                }

                                override fun onInitSuccess() {
                                    LogUtil.debug("cytazo", "${getLogPrefix()}: SDKInitStatusListener.onInitSuccess")
                                }
                            })
                    }
                    val handler = MBNativeAdvancedHandler(activity, placementId, unitId)
                    // Reusing an existing listener means repeated initWorker calls attach the same
                    // callbacks to each new handler.
                    if (nativeAdListener == null) {
                        nativeAdListener = object : NativeAdvancedAdListener {
                            override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.closeFullScreen placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                            }

                            override fun onClick(mBridgeIds: MBridgeIds?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.onClick placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                                notifyClick()
                            }

                            override fun onClose(mBridgeIds: MBridgeIds?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.onClose placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                            }

                            override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.onLeaveApp placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                            }

                            override fun onLoadFailed(mBridgeIds: MBridgeIds?, msg: String?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.onLoadFailed placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}, message: $msg")
                                // The failure goes both to the load-fail sender and to the
                                // worker's listeners, with the same key and message.
                                sendLoadFail(adNetworkKey, message = msg)
                                notifyLoadFail(AdNetworkError(adNetworkKey, message = msg))
                            }

                            override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.onLoadSuccessed placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                                // With null ids nothing is recorded or notified, so isPrepared
                                // stays false for this load.
                                mBridgeIds?.let {
                                    val info = CytazoNativeAdInfo(this@NativeAdWorker_Mintegral, adNetworkKey, it.placementId)
                                    // adInfo is set before listeners are notified, so
                                    // isPrepared is already true while notifyLoadSuccess runs.
                                    adInfo = info
                                    notifyLoadSuccess(info)
                                }
                            }

                            override fun onLogImpression(mBridgeIds: MBridgeIds?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.onLogImpression placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                                // The impression callback is what this worker reports as its movie
                                // start.
                                notifyMovieStart()
                            }

                            override fun showFullScreen(mBridgeIds: MBridgeIds?) {
                                LogUtil.debug("cytazo", "${getLogPrefix()}: NativeAdvancedAdListener.showFullScreen placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                            }

                        }
                    }
                    handler.setAdListener(nativeAdListener)
                    // The starting view size is 320x180 dp converted to pixels and fitted to 1.28;
                    // at a density of 1 that is 180*1.28 ≈ 230 wide by 180 high.
                    val adSizeXY = calculateAdSize(Util.convertDpToPx(activity, 320), Util.convertDpToPx(activity, 180))

                    handler.setNativeViewSize(adSizeXY[0], adSizeXY[1])
                    handler.setCloseButtonState(MBMultiStateEnum.negative) // クローズボタンは消す
                    // start muted
                    handler.setPlayMuteState(1)
                    handler.autoLoopPlay(3)
                    // The handler is stored last, so the field becomes non-null only once it is
                    // fully configured.
                    nativeAdvancedHandler = handler
                }
            }
        }
    }

    /**
     * True only when a bundle is given and all four keys pass isAdNetworkParamsValid; a null
     * bundle or any exception gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        return try {
            params?.let {
                isAdNetworkParamsValid(it.getString("app_key")) &&
                        isAdNetworkParamsValid(it.getString("app_id")) &&
                        isAdNetworkParamsValid(it.getString("placement_id")) &&
                        isAdNetworkParamsValid(it.getString("unit_id"))
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // Needs both the view group and a loaded adInfo, so a handler that has not finished
        // loading still fails this check.
        val hasNativeView = nativeAdvancedHandler?.adViewGroup != null
        val inPreparedState = this.adInfo != null
        LogUtil.debug("cytazo", "${getLogPrefix()}: try isPrepared: ${hasNativeView && inPreparedState}")

        return hasNativeView && inPreparedState
    }

    override fun pause() {
        super.pause()
        nativeAdvancedHandler?.onPause()
    }

    override fun play() {
        super.play()

        // 2 = sound on, 1 = muted
        when (CytazoMovieOptions.getSoundStatus()) {
            CytazoSdk.Sound.ENABLE -> {
                nativeAdvancedHandler?.setPlayMuteState(2)
            }
            CytazoSdk.Sound.DISABLE -> {
                nativeAdvancedHandler?.setPlayMuteState(1)
            }
        }

        // The mute state is set before the handler resumes.
        nativeAdvancedHandler?.onResume()

        // Re-centers the view only when it already has FrameLayout params, such as those set by
        // applyLayoutSize; assigning the params back makes the view take up the change.
        val params = getNativeAdView()?.layoutParams as? FrameLayout.LayoutParams
        params?.let {
            it.gravity = Gravity.CENTER
            getNativeAdView()?.layoutParams = it
        }
    }

    override fun preload() {
        // Without a handler, neither the base preload nor the Mintegral load runs.
        nativeAdvancedHandler?.let {
            super.preload()
            it.load()
        }
    }

    override fun resume() {
        super.resume()
        nativeAdvancedHandler?.onResume()
    }

    override fun setup(width: Int, height: Int) {
        // Uses the same sizing as changeAdSize.
        applyLayoutSize(width, height)
    }
}
