package cytazo.banner

import android.content.Context
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk

/**
 * 各アダプタが共有する小さなヘルパ群。SDK 初期化、dp→px 変換、イベントパラメータ
 * マップの組み立て、timeout/plugin_version の取り出しをまとめる。
 */
object CytazoHelper {
    /**
     * Runs once, on first use of this object, with whatever MainActivity.activity holds at that
     * moment.
     */
    init {
        CytazoSdk.init(MainActivity.activity)
    }

    /** dp を画面密度で px に変換する。 */
    fun dpToPx(context: Context, dp: Int): Float {
        // Example: 320 dp at density 3.0 gives 960.0 px, and callers truncate it with toInt().
        return dp * context.resources.displayMetrics.density
    }

    /**
     * イベント回送用の [java.util.HashMap] を組み立てる。必須項目 (number, app_id) に
     * 加え、null でない項目だけを追加する。
     */
    fun buildParams(
        number: Int,
        appId: String,
        adNetworkKey: String? = null,
        title: String? = null,
        description: String? = null,
        errorCode: Int? = null
    ): HashMap<String, Any> {
        val params: HashMap<String, Any> = HashMap()
        params["number"] = number
        params["app_id"] = appId
        // Null fields are left out of the map, since its values are non-null Any.
        adNetworkKey?.let { params["ad_network_key"] = it }
        title?.let { params["title"] = it }
        description?.let { params["description"] = it }
        errorCode?.let { params["error_code"] = it }
        return params
    }

    /**
     * オプションのロードパラメータマップから `timeout` を Int として取り出す。マップが欠損・
     * 非 Int の場合は 0 を返し、呼び出し側は「タイムアウトなし」フローにフォールバックする。
     */
    fun getTimeout(params: HashMap<String, *>?): Int = (params?.get("timeout") as? Int) ?: 0

    /**
     * プラグイン側から渡された "plugin_version" が空白でなければ、
     * flutter のプラットフォーム情報として CytazoSdk に設定する。
     */
    fun setPluginVersion(params: HashMap<String, *>?) {
        val version = params?.get("plugin_version") as? String ?: ""
        // A missing or blank version skips setPlatformInfo entirely.
        if (!version.isBlank()) {
            CytazoSdk.setPlatformInfo("flutter", version)
        }
    }
}
