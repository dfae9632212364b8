/*
 * Forwards a native ad's video events to Dart on the factory's channel; each map carries the
 * owning view's number, read when the callback fires, and the app id from the callback or an empty
 * string.
 */
package cytazo.banner

import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdVideoListener

/**
 * 動画再生リスナー。各プラットフォームビューに1つずつアタッチされ、
 * ネイティブ広告の動画再生イベントを [NativeAdViewFactory.channel] 経由で Dart に転送する。
 * 番号はコールバックの引数に含まれないため、プラットフォームビューから取り出す。
 */
class NativeVideoListener(
    private val owner: NativeAdViewFactory,
    private val viewHolder: NativeAdViewFactory.NativeAdPlatformView
) : CytazoNativeAdVideoListener {

    override fun onNativeAdViewClicked(appId: String?) {
        owner.channel.invokeMethod("onNativeAdViewClicked", CytazoHelper.buildParams(viewHolder.number, appId ?: ""), null)
    }

    override fun onNativeAdViewPlayFail(appId: String?, error: CytazoMovieError?) {
        // A null error is sent as error code 0.
        val errorCode = error?.getErrorCode() ?: 0
        owner.channel.invokeMethod("onNativeAdViewPlayFail", CytazoHelper.buildParams(viewHolder.number, appId ?: "", errorCode = errorCode), null)
    }

    override fun onNativeAdViewPlayFinish(appId: String?, success: Boolean) {
        // The success flag is not forwarded, so Dart gets the same map whatever its value.
        owner.channel.invokeMethod("onNativeAdViewPlayFinish", CytazoHelper.buildParams(viewHolder.number, appId ?: ""), null)
    }

    override fun onNativeAdViewPlayStart(appId: String?) {
        owner.channel.invokeMethod("onNativeAdViewPlayStart", CytazoHelper.buildParams(viewHolder.number, appId ?: ""), null)
    }
}
