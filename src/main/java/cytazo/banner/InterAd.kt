/*
 * Wraps one CytazoInter for an app id and keeps the Dart number that InterListener reads when
 * forwarding events; until initInter runs, load and play do nothing and reportPrepared answers
 * false.
 */
package cytazo.banner

import io.flutter.plugin.common.MethodChannel
import jp.tjkapp.adfurikunsdk.moviereward.CytazoInter
import jp.tjkapp.adfurikunsdk.moviereward.CytazoInterListener

/**
 * 単一のインタースティシャル広告インスタンス。再生可否のチェック・ロード・再生の各操作を
 * 公開する。
 */
class InterAd(
    /** Dart 側から渡される番号。 */
    var number: Int,
    val appId: String,
    val channel: MethodChannel
)
{
    private var interAd: CytazoInter? = null
    private var listener: CytazoInterListener? = null

    fun destroy() {
        interAd?.onDestroy()
        interAd = null
        listener = null
    }

    fun initInter() {
        MainActivity.activity?.let { activity ->
            interAd?.onDestroy()
            val ad = CytazoInter(appId, activity)
            // One listener is created and reused across re-inits, so events keep reaching this
            // InterAd.
            val listener = listener ?: InterListener(this).also { listener = it }
            ad.setCytazoInterListener(listener)
            interAd = ad
        }
    }

    fun reportPrepared(result: MethodChannel.Result) {
        result.success(interAd?.isPrepared() ?: false)
    }

    fun load(timeout: Int) {
        // A timeout of 0 or less, which getTimeout returns when none is given, falls back to the
        // plain load.
        if (timeout > 0) {
            interAd?.loadWithTimeout(timeout)
        } else {
            interAd?.load()
        }
    }

    fun play(params: HashMap<String, String>) {
        interAd?.play(params)
    }
}
