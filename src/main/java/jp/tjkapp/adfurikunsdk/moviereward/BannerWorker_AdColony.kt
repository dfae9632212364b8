/*
 * Serves AdColony banner or medium-rectangle ads. initWorker reads app_id, all_zones and zone_id
 * from the options, applies GDPR consent and test mode, and configures the AdColony SDK. preload
 * then requests an ad view for zoneId through one lazily built listener. The listener stores the
 * filled view and reports success with an info object, or reports no fill. The stored view drives
 * isPrepared, play and getNativeAdView, and destroy releases it. preload depends on zoneId, which
 * only initWorker sets, so initWorker must run first.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyZone

internal open class BannerWorker_AdColony(adNetworkKey: String) : BannerWorker() {
    companion object {
    }

    override val adNetworkKey: String = adNetworkKey
    override val adNetworkName: String
        get() = "AdColony"

    /**
     * Set only in onRequestFilled and cleared in destroy. Non-null means an ad is ready to show.
     */
    private var bannerView: AdColonyAdView? = null
    private var adListener: AdColonyAdViewListener? = null
    /**
     * Only read by the init check, where it can stand in for a missing zone_id.
     */
    private var allZones: Array<String>? = null
    private var zoneId: String? = null

    override fun destroy() {
        super.destroy()
        bannerView?.destroy()
        bannerView = null
    }

    /**
     * Built on first call and reused, so every preload request shares the same listener instance.
     */
    fun getAdListener(): AdColonyAdViewListener {
        if (adListener == null) {
            adListener = object : AdColonyAdViewListener() {
                override fun onClicked(ad: AdColonyAdView) {
                    super.onClicked(ad)
                    LogUtil.debug("cytazo", "${getLogPrefix()}: onClicked")
                    notifyClick()
                }

                override fun onClosed(ad: AdColonyAdView) {
                    super.onClosed(ad)
                    LogUtil.debug("cytazo", "${getLogPrefix()}: onClosed")
                }

                override fun onLeftApplication(ad: AdColonyAdView) {
                    super.onLeftApplication(ad)
                    LogUtil.debug("cytazo", "${getLogPrefix()}: onLeftApplication")
                }

                override fun onOpened(ad: AdColonyAdView) {
                    super.onOpened(ad)
                    LogUtil.debug("cytazo", "${getLogPrefix()}: onOpened")
                }

                override fun onRequestFilled(ad: AdColonyAdView) {
                    LogUtil.debug("cytazo", "${getLogPrefix()}: onRequestFilled")
                    // Keeping the filled view is what makes isPrepared true and lets play proceed.
                    bannerView = ad
                    // Uses the same isRectangle test as preload's size choice, so a rectangle
                    // request reports a rectangle info object.
                    val info = if (isRectangle()) {
                        CytazoRectangleAdInfo(this@BannerWorker_AdColony, adNetworkKey, ad.zoneId)
                    } else {
                        CytazoBannerAdInfo(this@BannerWorker_AdColony, adNetworkKey, ad.zoneId)
                    }
                    notifyLoadSuccess(info)
                }

                override fun onRequestNotFilled(zone: AdColonyZone) {
                    super.onRequestNotFilled(zone)
                    LogUtil.debug("cytazo", "${getLogPrefix()}: onRequestNotFilled")
                    // A no-fill is reported twice, through sendLoadFail and as an AdNetworkError
                    // to notifyLoadFail.
                    val error = "no fill"
                    sendLoadFail(adNetworkKey, errorMessage = error)
                    notifyLoadFail(AdNetworkError(adNetworkKey, errorMessage = error))
                }
            }
        }

        return adListener!!
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${getLogPrefix()}: init")
        // With no current activity, init returns silently: onInitFailed is not called and the SDK
        // version is not read.
        val activity: Activity = CytazoSdk.currentActivity ?: return
        // A missing app_id fails init before any zone options are read.
        val appId = getOptions()?.getString("app_id") ?: run {
            val message = "${getLogPrefix()}: init is failed. app_id is empty"
            LogUtil.debug_e("cytazo", message)
            onInitFailed(message)
            return
        }
        allZones = getOptions()?.getStringArray("all_zones")
        zoneId = getOptions()?.getString("zone_id")
        // Init fails only when both are missing. all_zones alone passes this check, but preload
        // still skips when zone_id is blank.
        if (allZones.isNullOrEmpty() && zoneId.isNullOrBlank()) {
            val message = "${getLogPrefix()}: init is failed. zone_id & all_zones is empty"
            LogUtil.debug_e("cytazo", message)
            onInitFailed(message)
        } else {
            val appOptions = AdColonyAppOptions()

            // Configure the option to indicate GDPR
            CytazoMovieOptions.getHasUserConsent()?.let {
                appOptions.setPrivacyFrameworkRequired("GDPR", true)
                appOptions.setPrivacyConsentString("GDPR", if (it) "1" else "0")
            }

            // TESTモードか判定
            val isUsingTestMode = CytazoSdk.isAdNetworkTestMode() || mIsTestMode
            appOptions.setTestModeEnabled(isUsingTestMode)

            AdColony.configure(activity, appOptions, appId)
        }

        // This also runs after the zone check has failed, so mSdkVersion is filled whenever app_id
        // and an activity exist.
        mSdkVersion = AdColony.getSDKVersion()
        LogUtil.debug("cytazo", "${getLogPrefix()}: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun isCheckParams(adNetworkExtras: Bundle?): Boolean {
        return try {
            // Valid only when extras are present and both app_id and zone_id pass
            // isAdNetworkParamsValid. all_zones is not checked here, and any exception counts as
            // invalid.
            !(adNetworkExtras == null || !isAdNetworkParamsValid(adNetworkExtras.getString("app_id")) ||
                    !isAdNetworkParamsValid(adNetworkExtras.getString("zone_id")))
        } catch (ex: Exception) {
            false
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // The check result is logged before being returned.
        return (bannerView != null).also {
            LogUtil.debug("cytazo", "${getLogPrefix()}: try isPrepared: $it")
        }
    }

    override fun play() {
        if (bannerView != null) {
            // The guard stops repeated play calls from creating a second viewable checker.
            if (!isPlaying()) {
                setPlaying(true)
                createViewableChecker()
            }
        } else {
            // Calling play before a fill reports a play failure instead of showing anything.
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        // Prevents overlapping requests while one is in flight.
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: preload - already loading... skip")
            return
        }
        // A local copy lets the smart cast to non-null String hold for the requestAdView call,
        // since the property is a var.
        val zoneId = zoneId
        if (zoneId.isNullOrBlank()) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: preload - zone_id is null. can not init")
            return
        }
        super.preload()
        mIsLoading = true

        // Rectangle slots ask for MEDIUM_RECTANGLE, and all others ask for BANNER.
        val adSize = if (isRectangle()) AdColonyAdSize.MEDIUM_RECTANGLE else AdColonyAdSize.BANNER
        AdColony.requestAdView(zoneId, getAdListener(), adSize)
    }
}
