/*
 * Creates Flutter platform views that each own one CytazoNativeAd, registers them in views by the
 * Dart number from their creation arguments, and routes channel calls to them through dispatch by
 * the number in each call. A view reads number, app_id and size when built, then sets up its ad;
 * load, play and destroy act only when the call's app_id matches the view's, and dispose removes
 * the view from views. Load and video events return to Dart on channel through per-view listeners.
 */
package cytazo.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAd
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdLoadListener
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdVideoListener

/**
 * Flutter プラットフォームビューファクトリ。各プラットフォームビューを
 * 1つの [CytazoNativeAd] とロード/動画リスナーに対応させる。[views] は番号ごとに
 * ビューを保持し、[dispatch] がメソッド呼び出しを該当するビューへ振り分ける。
 */
class NativeAdViewFactory(
    messenger: BinaryMessenger,
    val channel: MethodChannel
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Keyed by Dart number; a view created with a number already in use replaces the older entry,
     * and views created without an Int number are never added.
     */
    val views: HashMap<Int, NativeAdPlatformView> = HashMap()

    /** 1つのプラットフォームビューインスタンスに対応付けられ、Dart から渡された番号の広告を保持する。 */
    inner class NativeAdPlatformView(
        context: Context?,
        params: Any?,
        viewId: Int
    ) : PlatformView, MethodChannel.MethodCallHandler {

        private var container: FrameLayout? = null
        // Stays -1 when the creation arguments lack an Int number, and listeners then report -1.
        public var number: Int = -1
        private var nativeAd: CytazoNativeAd? = null
        private var loadListener: CytazoNativeAdLoadListener? = null
        private var videoListener: CytazoNativeAdVideoListener? = null
        private var appId: String = ""
        private var width: Int = 320
        private var height: Int = 180

        init {
            if (context != null) {
                container = FrameLayout(context)
            }
            // Arguments that are not a map leave every field at its default, and app_id blank
            // means initAd sets up no ad.
            val map = params as? HashMap<String, Any>
            number = map?.get("number") as? Int ?: -1
            appId = map?.get("app_id") as? String ?: ""
            width = map?.get("width") as? Int ?: 320
            height = map?.get("height") as? Int ?: 180
            // initAd reads app_id from the same params, so at creation the id check passes
            // whenever app_id is non-blank.
            initAd(params)
        }

        private fun initAd(params: Any?) {
            val map = params as? HashMap<String, Any>
            val id = map?.get("app_id") as? String ?: ""
            CytazoHelper.setPluginVersion(map)
            // A blank id, or one differing from the id fixed at creation, skips setup; the plugin
            // version is still applied first.
            if (id.isBlank() || appId != id) {
                return
            }
            // An existing ad is kept, so repeated init#nativead calls do not rebuild it.
            if (nativeAd != null) {
                return
            }

            (map?.get("width") as? Int)?.let { if (it > 0) width = it }
            (map?.get("height") as? Int)?.let { if (it > 0) height = it }

            val context = MainActivity.activity
            // Example: 320 dp at density 2.75 gives 880 px; without an activity the fixed 320 by
            // 180 is used as pixels whatever width and height hold.
            val widthPx = context?.let { CytazoHelper.dpToPx(it, width).toInt() } ?: 320
            val heightPx = context?.let { CytazoHelper.dpToPx(it, height).toInt() } ?: 180
            val ad = CytazoNativeAd(MainActivity.activity, id, widthPx, heightPx)
            // Each listener holds this view so its events read the view's current number.
            val loadListener = loadListener
                ?: NativeLoadListener(this@NativeAdViewFactory, this)
                    .also { loadListener = it }
            ad.setCytazoNativeAdLoadListener(loadListener)
            val videoListener = videoListener ?: NativeVideoListener(this@NativeAdViewFactory, this).also { videoListener = it }
            ad.setCytazoNativeAdVideoListener(videoListener)
            nativeAd = ad
        }

        private fun matchesAppId(call: MethodCall): Boolean {
            val args = call.arguments as? HashMap<String, Any>
            val callId = args?.get("app_id") as? String ?: ""
            // A blank or absent app_id in the call never matches, even when the view's own appId
            // is blank.
            return !callId.isBlank() && callId == appId
        }

        override fun dispose() {
            nativeAd?.onDestroy()
            nativeAd = null
            loadListener = null
            videoListener = null
            // Removing the entry stops dispatch from routing calls to this disposed view; a newer
            // view with the same number keeps its entry.
            views.remove(number, this)
        }

        // Null when created without a context, in which case play has no container to add the ad
        // view to.
        override fun getView(): View? = container

        override fun onFlutterViewAttached(v: View?) {}
        override fun onFlutterViewDetached() {}
        override fun onInputConnectionLocked() {}
        override fun onInputConnectionUnlocked() {}

        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            // Only unknown methods answer result, with notImplemented; the handled ones never call
            // result.
            when (call.method) {
                "load#nativead" -> {
                    if (!matchesAppId(call)) return
                    val timeout = CytazoHelper.getTimeout(call.arguments as? HashMap<String, Any>)
                    // Same timeout rule as elsewhere: 0 or less means a plain load.
                    if (timeout > 0) nativeAd?.loadWithTimeout(timeout) else nativeAd?.load()
                }
                "init#nativead" -> initAd(call.arguments)
                "play#nativead" -> {
                    if (!matchesAppId(call)) return

                    // 広告ビューがまだどこにも付いていなければコンテナに追加してから再生する。
                    val adView = nativeAd?.nativeAdView
                    // An ad view already attached, including one added to this container by an
                    // earlier play, is not added again.
                    if (adView != null && adView.parent == null) {
                        container?.addView(adView)
                    }
                    nativeAd?.play()
                }
                "destroy#nativead" -> {
                    if (!matchesAppId(call)) return
                    // dispose also takes this view out of views, so later calls with its number
                    // reach nothing until a new view registers under it.
                    dispose()
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // The view and its ad are built before registration, so creation arguments without an Int
        // number still yield a working view that dispatch cannot reach.
        val viewHolder = NativeAdPlatformView(context, args, viewId)
        val number = (args as? HashMap<String, Any>)?.get("number") as? Int
        number?.let { views[it] = viewHolder }
        return viewHolder
    }

    fun dispatch(call: MethodCall, result: MethodChannel.Result) {
        // Calls without an Int number are dropped and numbers with no view are ignored, leaving
        // result unanswered in both cases.
        val number = (call.arguments as? HashMap<String, Any>)?.get("number") as? Int ?: return
        views[number]?.onMethodCall(call, result)
    }
}
