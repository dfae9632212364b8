/*
 * Mirrors each banner video callback from the ad SDK as a channel call of the same name, so Dart
 * can follow clicks and playback for each banner view.
 */
package cytazo.banner

import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerVideoListener
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError

/**
 * Forwards banner video events over the factory's channel, tagged with the view's number; no reply is
 * expected, since the result callback is null.
 */
class BannerVideoListenerAdapter(
    private val plugin: CytazoBannerViewFactory,
    private val view: CytazoBannerViewFactory.BannerPlatformView,
) : CytazoBannerVideoListener {
    /**
     * Every callback here sends a null appId as an empty string, so Dart always gets a String.
     */
    override fun onBannerViewClicked(appId: String?) {
        plugin.channel.invokeMethod(
            "onBannerViewClicked",
            CytazoHelper.buildParams(
                view.number,
                appId ?: ""
            ),
            null
        )
    }

    /**
     * A missing error is sent as code 0, the same way load errors are reported.
     */
    override fun onBannerViewPlayFail(appId: String?, error: CytazoMovieError?) {
        plugin.channel.invokeMethod(
            "onBannerViewPlayFail",
            CytazoHelper.buildParams(
                view.number,
                appId ?: "",
                errorCode = error?.getErrorCode() ?: 0
            ),
            null
        )
    }

    override fun onBannerViewPlayFinish(appId: String?, isFinish: Boolean) {
        plugin.channel.invokeMethod(
            "onBannerViewPlayFinish",
            CytazoHelper.buildParams(
                view.number,
                appId ?: ""
            ),
            null
        )
    }

    /**
     * Only the view number and appId go out; the call has no result callback, so Dart's handler
     * output is ignored.
     */
    override fun onBannerViewPlayStart(appId: String?) {
        plugin.channel.invokeMethod(
            "onBannerViewPlayStart",
            CytazoHelper.buildParams(
                view.number,
                appId ?: ""
            ),
            null
        )
    }

}
