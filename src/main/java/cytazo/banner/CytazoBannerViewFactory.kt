/*
 * Creates Android platform views that each host one ad SDK banner, and routes Dart method calls to
 * them by a number that Dart chooses. create builds a BannerPlatformView from the creation args
 * and registers it under its "number". dispatchCall then finds the view by the number in a call's
 * arguments and passes the call on. A view acts on a call only if the call's app_id matches its
 * own. The listener adapters send SDK events back over the shared channel with the same number.
 */
package cytazo.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBanner
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerLoadListener
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerVideoListener

class CytazoBannerViewFactory(messenger: BinaryMessenger, internal val channel: MethodChannel) : PlatformViewFactory(
    StandardMessageCodec.INSTANCE) {
    /**
     * Keyed by the creation-args number. A later view with the same number replaces the earlier
     * entry.
     */
    internal val banners = HashMap<Int, BannerPlatformView>()

    /**
     * Returns null if args is not a HashMap, or if "number" is missing or not an Int.
     */
    private fun parseNumber(args: Any?): Int? {
        val dic = args as? HashMap<String, Any?>
        val num = dic?.get("number")
        if (num is Int) {
            return num
        }
        return null
    }

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val view = BannerPlatformView(context, args, viewId)
        // A view created without an Int number is still returned but never registered, so
        // dispatchCall can't reach it.
        parseNumber(args)?.let { number ->
            banners[number] = view
        }
        return view
    }

    inner class BannerPlatformView(context: Context?, args: Any?, id: Int) : PlatformView,
        MethodCallHandler  {
        private var container: FrameLayout? = null
        private var banner: CytazoBanner? = null
        private var loadListener: CytazoBannerLoadListener? = null
        private var videoListener: CytazoBannerVideoListener? = null
        private var appId: String = ""
        var number: Int = -1
        private var width: Int = 0
        private var height: Int = 0

        init {
            if (context != null) {
                container = FrameLayout(context)
            }
            val dic = args as? HashMap<String, Any>
            number = dic?.get("number") as? Int ?: -1
            appId = dic?.get("app_id") as? String ?: ""
            width = (dic?.get("width") as? Int ?: 320)
            height = (dic?.get("height") as? Int ?: 50)

            // createBanner gets the same args, so its app_id check passes whenever app_id is
            // non-blank.
            createBanner(args)
        }

        private fun createBanner(args: Any?) {
            val dic = args as? HashMap<String, Any>
            val appId = dic?.get("app_id") as? String ?: ""


            // The banner is built only for a non-blank app_id equal to the one fixed at creation.
            // An init#banner call for any other id does nothing.
            if (!appId.isBlank() && this.appId == appId) {
                CytazoHelper.setPluginVersion(dic)

                // Once a banner exists, repeated init#banner calls neither rebuild it nor reset
                // the listeners.
                if (banner == null) {
                    (dic?.get("width") as? Int)?.let {
                        if (it > 0) {
                            width = it
                        }
                    }
                    (dic?.get("height") as? Int)?.let {
                        if (it > 0) {
                            height = it
                        }
                    }

                    // This fallback pixel size is used when MainActivity.activity is null.
                    // Otherwise width and height are converted with dpToPx.
                    var bWidth = 320
                    var bHeight = 50
                    MainActivity.activity?.let { _activity ->
                        bWidth = CytazoHelper.dpToPx(_activity, width).toInt()
                        bHeight = CytazoHelper.dpToPx(_activity, height).toInt()
                    }

                    banner = CytazoBanner(MainActivity.activity, appId, bWidth, bHeight).also {
                        if (loadListener == null) {
                            loadListener = BannerLoadListenerAdapter(plugin = this@CytazoBannerViewFactory, view = this)
                        }
                        it.setCytazoBannerLoadListener(loadListener)

                        if (videoListener == null) {
                            videoListener = BannerVideoListenerAdapter(plugin = this@CytazoBannerViewFactory, view = this)
                        }
                        it.setCytazoBannerVideoListener(videoListener)
                    }
                }
            }
        }

        /**
         * Calls with a blank or different app_id are dropped silently.
         */
        private fun matchesAppId(call: MethodCall) : Boolean {
            val dic = call.arguments as? HashMap<String, Any>
            val _appId = dic?.get("app_id") as? String ?: ""
            return (!_appId.isBlank() && _appId == appId)
        }

        override fun getView(): View? = container

        /**
         * remove(number, this) deletes the entry only while it still points at this view, so a
         * newer view registered under the same number stays reachable.
         */
        override fun dispose() {
            banner?.onDestroy()

            banner = null
            loadListener = null
            videoListener = null
            banners.remove(number, this)
        }

        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "init#banner" -> {
                    createBanner(call.arguments)
                }
                "load#banner" -> {
                    if (matchesAppId(call)) {
                        // A positive timeout selects loadWithTimeout. Zero or a negative value
                        // falls back to plain load.
                        val timeout = CytazoHelper.getTimeout(call.arguments as? HashMap<String, Any?>)
                        if (timeout > 0) {
                            banner?.loadWithTimeout(timeout)
                        } else {
                            banner?.load()
                        }
                    }
                }
                "play#banner" -> {
                    if (matchesAppId(call)) {
                        banner?.let { view ->
                            view.bannerView?.let { bannerView ->
                                if (bannerView.parent == null) {
                                    container?.addView(bannerView)
                                }
                            }
                        }

                        banner?.play()
                    }
                }
                "destroy#banner" -> {
                    if (matchesAppId(call)) {
                        // dispose also unregisters the view, so later dispatched calls with this
                        // number find nothing.
                        this.dispose()
                    }
                }
                else -> result.notImplemented()
            }
        }


        override fun onFlutterViewAttached(flutterView: View) {
        }

        override fun onFlutterViewDetached() {
        }

        override fun onInputConnectionLocked() {
        }

        override fun onInputConnectionUnlocked() {
        }
    }

    /**
     * A call whose number is missing or unregistered is dropped without any answer on result.
     */
    fun dispatchCall(call: MethodCall, result: MethodChannel.Result) {
        parseNumber(call.arguments)?.let { number ->
            banners[number]?.let { view ->
                view.onMethodCall(call, result)
            }
        }
    }
}
