/*
 * Adapts the Vungle banner SDK to the mediation worker. initWorker checks the application and
 * placement ids, passes age and consent settings to Vungle, and starts the SDK if it is not yet
 * initialized, storing an INITIALIZING state until the init callback answers. preload resets a
 * retry counter and calls preloadWhenInitialized, which re-checks every 3 seconds until the SDK is
 * ready and no load is in flight, then loads a banner for the placement. When the load succeeds,
 * the banner view is fetched with a callback that forwards clicks, and a load success is reported.
 * The presence of that view is what isPrepared checks, and play renders it once per play cycle.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

class BannerWorker_Vungle(override val adNetworkKey: String) : BannerWorker() {

    /**
     * Assigned only in onAdLoad. getNativeAdView and play use it, and destroy calls destroyAd on
     * it.
     */
    private var bannerView: VungleBanner? = null
    private var adConfig: AdConfig? = null
    /**
     * Read from the params in initWorker; while it is null, preloadWhenInitialized stops without
     * loading.
     */
    private var placementReferenceId: String? = null

    private fun preloadWhenInitialized() {
        // Defers the load while the SDK is not initialized or while a previous load is still
        // marked in flight.
        if (!Vungle.isInitialized() || this.getMIsLoading()) {
            // Each retry waits 3000 ms, so retries stop once the elapsed wait reaches the timeout.
            // For example, with a 30 second timeout, counts 0 to 9 schedule a retry and count 10
            // gives 30000 >= 30000, which ends the retries after ten attempts.
            if ((this.retryCount() * 3000L) >= (this.retryTimeoutSeconds() * 1000L)) {
                LogUtil.debug("cytazo", "${this.logTag()}: Retry Time Out")
                return
            }
            this.updateRetryCount(this.retryCount() + 1)

            // Each retry clears the loading flag before checking again. A load still marked in
            // flight after 3 seconds therefore no longer blocks the next attempt.
            CytazoSdk.runOnMainThread({
                this.setMIsLoading(false)
                this.preloadWhenInitialized()
            }, 3000)
            LogUtil.debug("cytazo", "${this.logTag()}: !isInitialized() Retry")
            return
        }

        val placementId = this.placementReferenceId ?: return

        // The base preload runs only after the SDK is ready and a placement id exists.
        super.preload()

        // Marks the load as in flight, so another preload during it is deferred by the check
        // above.
        this.setMIsLoading(true)

        // Create Vungle Banner
        val bannerAdConfig = BannerAdConfig(
            if (this.isRectangle()) AdConfig.AdSize.VUNGLE_MREC else AdConfig.AdSize.BANNER
        )

        // The outcome arrives asynchronously through this callback. Both branches clear the
        // loading flag before doing anything else.
        Banners.loadBanner(placementId, bannerAdConfig, object : LoadAdCallback {
            override fun onAdLoad(placementReferenceId: String?) {
                this@BannerWorker_Vungle.setMIsLoading(false)

                // The banner is fetched only after a successful load. Its play callback only logs
                // and forwards clicks through notifyClick; start, view, end, reward and error
                // events are ignored.
                this@BannerWorker_Vungle.bannerView = Banners.getBanner(placementId, bannerAdConfig, object :
                    PlayAdCallback {
                    override fun creativeId(creativeId: String?) {
                        LogUtil.debug("cytazo", "${this@BannerWorker_Vungle.logTag()}: PlayAdCallback.creativeId, creativeId:$creativeId")
                    }

                    override fun onAdStart(placementReferenceId: String?) {
                    }

                    override fun onAdViewed(placementReferenceId: String?) {
                    }

                    override fun onAdEnd(placementReferenceId: String?) {
                    }

                    override fun onAdEnd(placementReferenceId: String?, completed: Boolean, isCTAClicked: Boolean) {
                    }

                    override fun onAdClick(placementReferenceId: String?) {
                        LogUtil.debug("cytazo", "${this@BannerWorker_Vungle.logTag()}: PlayAdCallback.onAdClick")
                        this@BannerWorker_Vungle.notifyClick()
                    }

                    override fun onAdRewarded(placementReferenceId: String?) {
                    }

                    override fun onAdLeftApplication(placementReferenceId: String?) {
                        LogUtil.debug("cytazo", "${this@BannerWorker_Vungle.logTag()}: PlayAdCallback.onAdLeftApplication")
                    }

                    override fun onError(placementReferenceId: String?, vungleException: VungleException?) {
                    }
                })

                // A rectangle worker reports rectangle ad info and any other worker reports banner
                // ad info. Both carry the placement id and are marked as an image medium.
                val adInfo: CytazoNativeAdInfo = if (this@BannerWorker_Vungle.isRectangle()) {
                    CytazoRectangleAdInfo(this@BannerWorker_Vungle, this@BannerWorker_Vungle.adNetworkKey, placementId)
                } else {
                    CytazoBannerAdInfo(this@BannerWorker_Vungle, this@BannerWorker_Vungle.adNetworkKey, placementId)
                }
                adInfo.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Image.name
                this@BannerWorker_Vungle.notifyLoadSuccess(adInfo)

                LogUtil.debug("cytazo", "${this@BannerWorker_Vungle.logTag()}: LoadAdCallback.onAdLoad placementReferenceId:$placementReferenceId")
            }

            override fun onError(placementReferenceId: String?, exception: VungleException?) {
                this@BannerWorker_Vungle.setMIsLoading(false)

                LogUtil.debug_e("cytazo", "${this@BannerWorker_Vungle.logTag()}: LoadAdCallback.onError placementReferenceId:$placementReferenceId")
                LogUtil.debug_e("cytazo", exception.toString())

                // A null exception is reported with code 0 and a null message.
                this@BannerWorker_Vungle.onLoadError(this@BannerWorker_Vungle.adNetworkKey, exception?.exceptionCode ?: 0, exception?.localizedMessage)
            }
        })
    }

    override fun destroy() {
        super.destroy()
        // The base teardown runs first, and then the Vungle banner is asked to destroy its ad.
        this.bannerView?.destroyAd()
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun getNativeAdView(): View? {
        return this.bannerView
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${this.logTag()}: init")

        val context = CytazoSdk.appContext ?: return

        val applicationId = this.adParams()?.getString("application_id")
        // Only a null application_id stops init here, while the placement id below must also be
        // non-blank.
        if (null == applicationId) {
            val message = this.logTag() + ": init is failed. application_id is empty"
            LogUtil.debug("cytazo", message)
            this.notifyInitFailure(message)
            return
        }

        this.placementReferenceId = this.adParams()?.getString("placement_reference_id")
        if (this.placementReferenceId.isNullOrBlank()) {
            val message = this.logTag() + ": init is failed. placement_id is empty"
            LogUtil.debug("cytazo", message)
            this.notifyInitFailure(message)
            return
        }

        // A NoSuchMethodError from these calls is caught and ignored, so init still goes on when
        // the SDK lacks these methods.
        try {
            // An age of 0 or less is treated as unknown and leaves the COPPA status unchanged. A
            // known age is flagged when it is under 13: 12 gives true and 13 gives false.
            if (CytazoMovieOptions.getCommonUserAge() > 0) {
                Vungle.updateUserCoppaStatus(CytazoMovieOptions.getCommonUserAge() < 13)
            }
            // A null consent value leaves Vungle's consent status untouched; true maps to OPTED_IN
            // and false to OPTED_OUT.
            if (null != CytazoMovieOptions.getHasUserConsent()) {
                CytazoMovieOptions.getHasUserConsent()?.let {
                    Vungle.updateConsentStatus(
                        if (it) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT, "3.16.0"
                    )
                }
            }
        } catch (e: NoSuchMethodError) {
        }

        // When the SDK is already initialized, nothing is called here and no state is written.
        if (!Vungle.isInitialized()) {
            // The stored INITIALIZING state is reset to NOTHING in each of the three callbacks
            // below.
            FileUtil.saveAdnwState(this.appId(), this.adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            Vungle.init(applicationId, context, object : InitCallback {
                override fun onSuccess() {
                    FileUtil.saveAdnwState(this@BannerWorker_Vungle.appId(), this@BannerWorker_Vungle.adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("cytazo", "${this@BannerWorker_Vungle.logTag()}: InitCallback.onSuccess")

                    this@BannerWorker_Vungle.adConfig = AdConfig().apply {
                        setBackButtonImmediatelyEnabled(false)
                        setImmersiveMode(true)
                    }

                }

                override fun onError(e: VungleException?) {
                    FileUtil.saveAdnwState(this@BannerWorker_Vungle.appId(), this@BannerWorker_Vungle.adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug_e("cytazo", "${this@BannerWorker_Vungle.logTag()}: InitCallback.onError, reason: ${e?.localizedMessage}")
                }

                override fun onAutoCacheAdAvailable(placementId: String?) {
                    FileUtil.saveAdnwState(this@BannerWorker_Vungle.appId(), this@BannerWorker_Vungle.adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("cytazo", "${this@BannerWorker_Vungle.logTag()}: InitCallback.onAutoCacheAdAvailable")
                }
            })
        }
    }

    /**
     * Both application_id and placement_reference_id must pass the base validity check. Any
     * exception while reading them gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        if (null == params) {
            return false
        }

        return try {
            this.isAdNetworkParamsValid(params.getString("application_id"))
                    && this.isAdNetworkParamsValid(params.getString("placement_reference_id"))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Ready as soon as a banner view exists; unlike the loading flag, this does not depend on a
     * load being in flight.
     */
    override fun isPrepared(): Boolean {
        val isPrepared = (null != this.bannerView)
        LogUtil.debug("cytazo", "${this.logTag()}: try isPrepared: ${isPrepared}")
        return isPrepared
    }

    /**
     * Renders the banner and starts viewability checking only while playStarted is false. Without
     * a view, a PLAYER_ITEM_PLAY_FAILURE is reported instead.
     */
    override fun play() {
        if (null != this.bannerView) {
            if (!this.playStarted()) {
                this.updatePlayStarted(true)
                this.bannerView?.renderAd()
                this.createViewableChecker()
            }
        } else {
            this.notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        // Resetting the count gives each preload call a fresh retry window before polling begins.
        this.updateRetryCount(0)
        this.preloadWhenInitialized()
    }
}
