/*
 * Runs one banner or rectangle ad slot through a Mintegral banner view, behind the BannerWorker
 * base. initWorker checks app_key, app_id, placement_id and unit_id, initializes the Mintegral SDK
 * with consent, and builds an MBBannerView sized for the slot. It also attaches a listener that
 * reports load results and clicks back through the base class. preload asks that view to load and
 * play starts the viewability check. Each instance owns its own view, and isPrepared turns true
 * once a load success has stored ad info.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

internal open class BannerWorker_Mintegral(adNetworkKey: String) : BannerWorker() {
    private val networkKey: String = adNetworkKey
    /**
     * Created in initWorker and released in destroy; preload and play both need it to be non-null.
     */
    private var bannerView: MBBannerView? = null
    private var bannerListener: BannerAdListener? = null
    /**
     * Set only in onLoadSuccessed; isPrepared treats its presence as a finished load.
     */
    private var adInfo: CytazoNativeAdInfo? = null

    /**
     * Drops the view, ad info and listener, so isPrepared stays false until initWorker builds a
     * new view and a load succeeds.
     */
    override fun destroy() {
        super.destroy()

        bannerView?.release()
        bannerView = null
        adInfo = null
        bannerListener = null
    }

    override fun getAdNetworkKey(): String {
        return networkKey
    }

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${getLogPrefix()}: init")
        // Uses the application context; without one the worker stays uninitialized and
        // onInitFailed is not called.
        val ctx = CytazoSdk.appContext ?: return
        // Missing options or keys fall back to blank strings, so the isBlank checks catch null and
        // blank alike.
        val appKey = getOptions()?.getString("app_key") ?: ""
        val appId = getOptions()?.getString("app_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val message = "${getLogPrefix()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.debug("cytazo", message)
            onInitFailed(message)
            return
        }
        val placementId = getOptions()?.getString("placement_id") ?: ""
        val unitId = getOptions()?.getString("unit_id") ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val message = "${getLogPrefix()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug("cytazo", message)
            onInitFailed(message)
            return
        }

        val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        // The consent call and SDK init run only when getMBConfigurationMap returns a map, but the
        // banner view below is built either way. Init results are only logged and never fail the
        // worker.
        mBridgeSDK.getMBConfigurationMap(appId, appKey)?.let {
            // Consent true is passed as 1 and false as 0; when consent is unknown nothing is sent.
            CytazoMovieOptions.hasUserConsent?.let { isConsent ->
                mBridgeSDK.setConsentStatus(ctx, if (isConsent) { 1 } else { 0 })
            }
            mBridgeSDK.init(it, ctx, object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    LogUtil.debug("cytazo", "${getLogPrefix()}: SDKInitStatusListener.onInitSuccess")
                }
                override fun onInitFail(message: String?) {
                    LogUtil.debug("cytazo", "${getLogPrefix()}: SDKInitStatusListener.onInitFail message: $message")
                }
            })
        }

        bannerView = MBBannerView(ctx).apply {
            // The size type follows isRectangle(). The layout params below give the matching size:
            // 300x250 dp when isRectangle() is true, 320x50 dp otherwise, converted to pixels.
            init(BannerSize(if (isRectangle()) { 2 } else { 4 }, 0, 0), placementId, unitId)
            if (bannerListener == null) {
                bannerListener = object : BannerAdListener {
                    override fun onLoadFailed(mBridgeIds: MBridgeIds?, message: String?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.onLoadFailed placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}, message: $message")
                        // Only the message is passed here, with no error code.
                        sendLoadFail(getAdNetworkKey(), errorMessage = message)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorMessage = message))
                    }
                    override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.onLoadSuccessed placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                        // A null MBridgeIds reports no success and leaves adInfo null, so
                        // isPrepared stays false.
                        mBridgeIds?.let {
                            val adInfo = if (isRectangle()) {
                                CytazoRectangleAdInfo(this@BannerWorker_Mintegral, getAdNetworkKey(), it.placementId)
                            } else {
                                CytazoBannerAdInfo(this@BannerWorker_Mintegral, getAdNetworkKey(), it.placementId)
                            }
                            notifyLoadSuccess(adInfo)
                            // Stored after the notification, so isPrepared called from inside
                            // notifyLoadSuccess still sees the previous value.
                            this@BannerWorker_Mintegral.adInfo = adInfo
                        }
                    }
                    override fun onLogImpression(mBridgeIds: MBridgeIds?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.onLogImpression placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    }
                    override fun onClick(mBridgeIds: MBridgeIds?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.onClick placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                        notifyClick()
                    }
                    override fun showFullScreen(mBridgeIds: MBridgeIds?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.showFullScreen placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    }
                    override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.closeFullScreen placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    }
                    override fun onCloseBanner(mBridgeIds: MBridgeIds?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.onCloseBanner placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    }
                    override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
                        LogUtil.debug("cytazo", "${getLogPrefix()}: BannerAdListener.onLeaveApp placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    }
                }
            }
            setBannerAdListener(bannerListener)
            layoutParams = ViewGroup.LayoutParams(
                Util.convertDpToPx(ctx, if (isRectangle()) { 300 } else { 320 }),
                Util.convertDpToPx(ctx, if (isRectangle()) { 250 } else { 50 })
            )
        }
    }

    override fun isPrepared(): Boolean {
        val result = (bannerView != null && adInfo != null)
        LogUtil.debug("cytazo", "${getLogPrefix()}: try isPrepared: $result")
        return result
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        // Unlike isPrepared this needs only the view, so play can start the viewability check
        // before any load has succeeded.
        if (bannerView == null) {
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }

        if (!isPlaying()) {
            setPlaying(true)
            createViewableChecker()
        }
    }

    /**
     * Skips while a load is pending. Without a view it only logs, so the base preload runs only
     * when a load is actually requested.
     */
    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: preload - already loading... skip")
            return
        }

        bannerView?.let {
            super.preload()
            it.load()
        } ?: LogUtil.debug("cytazo", "${getLogPrefix()}: preload - zone_id is null. can not init")
    }

    /**
     * All four keys that initWorker reads must pass isAdNetworkParamsValid; a null bundle or any
     * exception gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var ret = false
        try {
            params?.let {
                if (isAdNetworkParamsValid(it.getString("app_key")) &&
                    isAdNetworkParamsValid(it.getString("app_id")) &&
                    isAdNetworkParamsValid(it.getString("placement_id")) &&
                    isAdNetworkParamsValid(it.getString("unit_id"))) {
                    ret = true
                }
            }
        } catch (e: Exception) {
            // NULL to false
        }
        return ret
    }

    companion object {
    }
}
