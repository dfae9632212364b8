/*
 * Relays the ad SDK's banner load results to Dart by invoking a method of the same name on the
 * factory's channel, tagged with the owning view's number. No reply is expected.
 */
package cytazo.banner

import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerAdInfo
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerLoadListener
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError

class BannerLoadListenerAdapter(
    private val plugin: CytazoBannerViewFactory,
    private val view: CytazoBannerViewFactory.BannerPlatformView,
) : CytazoBannerLoadListener {
    override fun onBannerLoadError(error: CytazoMovieError?, appId: String?) {
        // A null error is sent as code 0, and a null appId as an empty string.
        plugin.channel.invokeMethod(
            "onBannerLoadError",
            CytazoHelper.buildParams(
                view.number,
                appId ?: "",
                errorCode = error?.getErrorCode() ?: 0
            ),
            null
        )
    }

    override fun onBannerLoadFinish(bannerAdInfo: CytazoBannerAdInfo?, appId: String?) {
        // Nothing is sent when the SDK reports success without ad info.
        bannerAdInfo?.let {
            plugin.channel.invokeMethod(
                "onBannerLoadFinish",
                CytazoHelper.buildParams(
                    view.number,
                    appId ?: "",
                    adNetworkKey = bannerAdInfo.adNetworkKey,
                    title = bannerAdInfo.title,
                    description = bannerAdInfo.description
                ),
                null
            )
        }
    }
}
