/*
 * Builds and loads an AdMob banner view, either a standard banner or a medium rectangle, for one
 * ad unit, and exposes it so the host can add it to a layout. Each load replaces the previous
 * view, attaches one shared ad listener and builds a request with optional custom-event and
 * network extras. isPrepared needs both a current view and the internal loaded flag, which this
 * class does not set. pause, resume and destroy are forwarded to the current view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.mediation.customevent.CustomEvent


class AdMobLowerBanner {

    internal var listener: AdMobLowerBannerListener? = null

    private var bannerView: PublisherAdView? = null
    private var adListener: AdListener? = null
    private var requestBuilder: PublisherAdRequest.Builder? = null

    internal var loaded = false

    @SuppressLint("MissingPermission")
    fun load(
        activity: Activity?,
        adUnitId: String?,
        adMediumRectangle: Boolean = false,
        isGDPR: Boolean = false,
        adMobAdapter: Class<out CustomEvent>? = null,
        extraParams: Bundle? = null,
        isTestMode: Boolean?
    ) {
        // When the activity is missing or the unit id is null or blank, load returns before the
        // old view is destroyed, so the previous banner stays in place.
        if (activity == null || adUnitId == null || adUnitId.isBlank()) {
            return
        }

        // Each call destroys the previous banner view and creates a new request builder and
        // banner view.
        bannerView?.destroy()
        requestBuilder = PublisherAdRequest.Builder()

        bannerView = PublisherAdView(activity).also {
            with(it) {
                setAdUnitId(adUnitId)
                setAdSizes(if (adMediumRectangle) AdSize.MEDIUM_RECTANGLE else AdSize.BANNER)

                // The adapter listener is created once and reused across reloads. destroy clears
                // it, so the next load creates a fresh one.
                if (this@AdMobLowerBanner.adListener == null) {
                    this@AdMobLowerBanner.adListener = AdMobLowerBannerAdListener(this@AdMobLowerBanner)
                }

                this@AdMobLowerBanner.adListener?.let { listener ->
                    setAdListener(listener)
                }

                // Custom-event extras are added only when isGDPR is true, keyed by the given
                // adapter class and carrying extraParams.
                if (isGDPR) {
                    requestBuilder?.addCustomEventExtrasBundle(adMobAdapter, extraParams)
                }

                isTestMode?.let {
                    val extras = Bundle()
                    extras.putString("npa", if (it) "1" else "0")
                    requestBuilder?.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }

                loadAd(requestBuilder?.build())
            }
        }
    }

    fun destroy() {
        bannerView?.destroy()

        bannerView = null
        adListener = null
        requestBuilder = null
    }

    fun getBannerView(): View? = bannerView

    fun isPrepared(): Boolean = bannerView != null && loaded

    fun pause() {
        bannerView?.pause()
    }

    fun resume() {
        bannerView?.resume()
    }

    fun setListener(listener: AdMobLowerBannerListener?) {
        this.listener = listener
    }

}
