/*
 * Forwards a native ad's load results to Dart on the factory's channel, tagging each event with
 * the owning view's current number and the app id from the callback, or an empty string when it is
 * null.
 */
package cytazo.banner

import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdInfo
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdLoadListener

/**
 * ロードリスナー。各プラットフォームビューに1つずつアタッチされ、
 * ネイティブ広告のロードイベントを [NativeAdViewFactory.channel] 経由で Dart に転送する。
 */
class NativeLoadListener(
    private val owner: NativeAdViewFactory,
    private val viewHolder: NativeAdViewFactory.NativeAdPlatformView
) : CytazoNativeAdLoadListener {

    override fun onNativeAdLoadError(error: CytazoMovieError?, appId: String?) {
        // A null error is sent as error code 0.
        val errorCode = error?.getErrorCode() ?: 0
        owner.channel.invokeMethod("onNativeAdLoadError", CytazoHelper.buildParams(viewHolder.number, appId ?: "", errorCode = errorCode), null)
    }

    override fun onNativeAdLoadFinish(nativeAdInfo: CytazoNativeAdInfo?, appId: String?) {
        // A finish with no ad info sends nothing; otherwise a null title, description or network
        // key is left out of the map by buildParams.
        if (nativeAdInfo == null) return
        owner.channel.invokeMethod("onNativeAdLoadFinish", CytazoHelper.buildParams(
            viewHolder.number,
            appId ?: "",
            nativeAdInfo.adNetworkKey,
            nativeAdInfo.title,
            nativeAdInfo.description
        ), null)
    }
}
