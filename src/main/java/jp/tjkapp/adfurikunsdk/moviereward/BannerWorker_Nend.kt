/*
 * Wraps a nend banner or rectangle view as a mediation worker. initWorker reads the api key and
 * numeric spot id from the ad params, builds a sized view and attaches a listener, and preload
 * then asks that view to fetch an ad. The listener turns the view's receive, fail and click
 * callbacks into the base worker's load-success, load-fail and click notifications. The loading
 * flag shared with the base class is cleared before each fetch and set when an ad arrives, so
 * isPrepared is true only once a fetch has returned an ad and the view still exists.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import net.nend.android.NendAdInformationListener
import net.nend.android.NendAdView

class BannerWorker_Nend(override val adNetworkKey: String) : BannerWorker() {

    /**
     * Created by initWorker and cleared by destroy; while null, isPrepared is false and play
     * reports a playback failure.
     */
    private var adView: NendAdView? = null
    /**
     * Built only once and then kept, so a repeated initWorker call attaches the same listener
     * object to the new view.
     */
    private var listener: NendAdInformationListener? = null

    override fun destroy() {
        super.destroy()

        if (null != this.adView) {
            this.adView = null
        }
    }

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    override fun getNativeAdView(): View? {
        return this.adView
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${this.logTag()}: init")

        // Without an application context no view can be built, so init returns without sending a
        // failure notice.
        val context = CytazoSdk.appContext ?: return

        val apiKey = this.adParams()?.getString("api_key")
        val spotId = this.adParams()?.getString("adspot_id")
        // Blank values count as missing. The spot id is later parsed with toInt, which throws on
        // non-numeric text; isCheckParams rejects such ids beforehand.
        if (null == apiKey || apiKey.isBlank() || spotId.isNullOrBlank()) {
            val message = this.logTag() + ": init is failed. api_key or spot_id is empty"
            LogUtil.debug("cytazo", message)
            this.notifyInitFailure(message)
            return
        }

        // AdView instantiation
        this.adView = NendAdView(context, spotId.toInt(), apiKey)

        // Sizes are in dp and converted to pixels: 300 by 250 for a rectangle, otherwise 320 by
        // 50.
        this.adView?.layoutParams = ViewGroup.LayoutParams(
            Util.convertDpToPx(context, if (this.isRectangle()) 300 else 320),
            Util.convertDpToPx(context, if (this.isRectangle()) 250 else 50)
        )

        // Interface definition for callbacks when listener event.
        if (null == this.listener) {
            this.listener = object : NendAdInformationListener {
                override fun onFailedToReceiveAd(nendAdView: NendAdView) {
                    val nendError: NendAdView.NendError = nendAdView.nendError
                    // The failure is reported twice: once through sendLoadFail with a fixed code 0
                    // and the nend message, and once as an AdNetworkError to the load listeners.
                    this@BannerWorker_Nend.sendLoadFail(adNetworkKey, 0, nendError.message)
                    this@BannerWorker_Nend.notifyLoadFail(AdNetworkError(this@BannerWorker_Nend.adNetworkKey, null, nendError.message))
                    LogUtil.debug("cytazo", "${this@BannerWorker_Nend.logTag()}: NendAdInformationListener.onFailedToReceiveAd errorMessage=${nendError.message}")
                }

                override fun onReceiveAd(nendAdView: NendAdView) {
                    LogUtil.debug("cytazo", "${this@BannerWorker_Nend.logTag()}: NendAdInformationListener.onReceiveAd")

                    // The ad info carries an empty placement id and is marked as an image medium
                    // before success is announced.
                    val adInfo: CytazoNativeAdInfo = if (this@BannerWorker_Nend.isBanner()) {
                        CytazoBannerAdInfo(this@BannerWorker_Nend, this@BannerWorker_Nend.adNetworkKey, "")
                    } else {
                        CytazoRectangleAdInfo(this@BannerWorker_Nend, this@BannerWorker_Nend.adNetworkKey, "")
                    }
                    adInfo.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Image.name
                    this@BannerWorker_Nend.notifyLoadSuccess(adInfo)

                    // Marks the ad as loaded; isPrepared needs this flag and a non-null view
                    // together.
                    this@BannerWorker_Nend.setMIsLoading(true)
                }

                override fun onDismissScreen(nendAdView: NendAdView) {
                    LogUtil.debug("cytazo", "${this@BannerWorker_Nend.logTag()}: NendAdInformationListener.onDismissScreen")
                }

                override fun onClick(nendAdView: NendAdView) {
                    LogUtil.debug("cytazo", "${this@BannerWorker_Nend.logTag()}: NendAdInformationListener.onClick")
                    this@BannerWorker_Nend.notifyClick()
                }

                override fun onInformationButtonClick(nendAdView: NendAdView) {
                    LogUtil.debug("cytazo", "${this@BannerWorker_Nend.logTag()}: NendAdInformationListener.onInformationButtonClick")
                }
            }
        }

        this.adView?.setListener(this@BannerWorker_Nend.listener)
    }

    /**
     * Accepts the params only when the api key passes the base validity check and adspot_id parses
     * as an Int. For example, "12ab" gives null from toIntOrNull and so returns false. Any
     * exception while reading also yields false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        if (null == params) {
            return false
        }

        return try {
            if (this.isAdNetworkParamsValid(params.getString("api_key"))) {
                val spotId = params.getString("adspot_id")

                !(spotId.isNullOrEmpty() || spotId.toIntOrNull() == null)
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun isPrepared(): Boolean {
        val isPrepared = ((null != this.adView) && this.getMIsLoading())
        LogUtil.debug("cytazo", "${this.logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun pause() {
        super.pause()

        this.adView?.pause()

        LogUtil.debug("cytazo", "${this.logTag()}: pause")
    }

    /**
     * Viewability checking starts only on the first call while playStarted is false; later calls
     * do nothing until that flag is reset.
     */
    override fun play() {
        if (null != this.adView) {
            if (!this.playStarted()) {
                this.updatePlayStarted(true)
                this.createViewableChecker()
            }
        } else {
            this.notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        // With no current activity the fetch is skipped entirely and the loading flag keeps its
        // old value.
        if (null == CytazoSdk.currentActivity) {
            return
        }

        super.preload()
        // Cleared before fetching so that isPrepared stays false until onReceiveAd sets the flag
        // again.
        this.setMIsLoading(false)
        this.adView?.loadAd()
    }

    override fun resume() {
        super.resume()

        this.adView?.resume()

        LogUtil.debug("cytazo", "${this.logTag()}: resume")
    }
}
