package cytazo.banner

import io.flutter.plugin.common.MethodChannel
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieReward
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieRewardListener
import java.util.HashMap

/** リワード動画広告のコントローラ. */
class RewardAdController(
    internal var number: Int,
    internal val appId: String,
    internal val channel: MethodChannel,
) {
    /** リワード動画 SDK オブジェクト。 */
    private var movieReward: CytazoMovieReward? = null
    /** SDK に設定する Listener のキャッシュ. */
    private var listener: CytazoMovieRewardListener? = null

    /**
     * SDK オブジェクトを破棄する。
     * SDK の onDestroy を呼んでから参照をクリア。
     */
    fun destroy() {
        // onDestroy runs before the reference is dropped; afterwards every other call becomes a
        // no-op.
        movieReward?.onDestroy()
        movieReward = null
        listener = null
    }

    /**
     * SDK オブジェクトを生成し、Listener を設定する。
     */
    fun initReward() {
        // Without an activity no SDK object is created, so load and play do nothing and
        // checkPrepared reports false.
        val activity = MainActivity.activity ?: return
        movieReward?.onDestroy()
        val reward = CytazoMovieReward(appId, activity)
        // The same forwarder is reused across repeated init calls until destroy clears it.
        if (listener == null) listener = RewardEventForwarder(this)
        reward.setCytazoMovieRewardListener(listener)
        movieReward = reward
    }

    /**
     * SDK オブジェクトの準備完了状態を取得して [result] で返す。
     */
    fun checkPrepared(result: MethodChannel.Result) {
        result.success(movieReward?.isPrepared ?: false)
    }

    /**
     * 広告をロードする。
     * timeout > 0 ならタイムアウト指定ロード、それ以外は通常ロード。
     */
    fun loadAd(timeout: Int) {
        // Zero or a negative timeout falls back to a plain load.
        if (timeout > 0) {
            movieReward?.loadWithTimeout(timeout)
        } else {
            movieReward?.load()
        }
    }

    /**
     * 広告を再生する。
     */
    fun play(map: HashMap<String, String>){
        movieReward?.play(map)
    }

}
