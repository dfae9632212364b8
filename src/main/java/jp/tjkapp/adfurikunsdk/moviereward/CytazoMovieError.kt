package jp.tjkapp.adfurikunsdk.moviereward

/**
 * 動画広告再生した際にエラー情報を保持するクラスです。<br></br>
 * ログやどこの広告の取得でエラーが発生したかが取れます。<br></br><br></br>
 *
 *
 * エラー情報は Cytazo 側の発生したエラーと、広告取得先広告ネットワークの発生したエラーリストの2種類あります。<br></br>
 *
 * - `NO_AD` 広告が無い
 *
 * - `NO_NETWORK` ネットワークの問題（詳細不明）
 *
 * - `LOADING` 現在広告をロード中
 *
 * - `INVALID_APP_ID` アプリIDの問題
 *
 * - `API_REQUEST_FAILURE` AdfurikunサーバーAPIの問題
 *
 * - `NO_SUPPORT_API_VERSION` このSDKバージョンがサポート外である
 *
 * - `PLAYER_ITEM_LOAD_FAILURE` 広告の読み込みで失敗した
 *
 * - `PLAYER_ITEM_PLAY_FAILURE` 広告の再生に失敗した (途中離脱も含む)
 *
 * - `OTHER_ERROR` その他のサーバ・クライアント問題による例外
 *
 *
 * <br></br>
 *
 */
class CytazoMovieError constructor() {
    /**
     * Get the error type.
     *
     * @return the error type
     */
    /**
     * Set the error type.
     *
     * @param errorType the error type
     */
    var errorType: MovieErrorType = MovieErrorType.OTHER_ERROR
        /**
         * A no-argument instance reports OTHER_ERROR.
         */
        internal set
    /**
     * エラーが起きた広告枠のあるネットワークを保持した広告枠リストを取得します。<br></br>
     *
     *
     * 各広告枠には、どのようなエラーが起きたかも取得可能です。
     *
     * @return [AdNetworkError] list
     */
    var adNetworkErrorList: List<AdNetworkError>? = null
            /**
             * Set only by the two-argument constructor; otherwise null rather than an empty list.
             */
            private set

    /**
     * Instantiates a new Cytazo movie error.
     *
     * @param errorType the error type
     */
    constructor(errorType: MovieErrorType) : this() {
        this.errorType = errorType
    }

    /**
     * Instantiates a new Cytazo movie error.
     *
     * @param errorType           the error type
     * @param adNetworkErrorList the ad network error list
     */
    constructor(errorType: MovieErrorType, adNetworkErrorList: List<AdNetworkError>?) : this() {
        this.errorType = errorType
        this.adNetworkErrorList = adNetworkErrorList
    }

    /**
     * Get the error code.
     *
     * @return the error code
     */
    fun getErrorCode(): Int {
        // The code is the enum position, for example NO_AD is 0 and OTHER_ERROR is 8. Reordering
        // or inserting constants changes the codes callers see.
        return errorType.ordinal
    }

    /**
     * Get the error message.
     *
     * @return the error message
     */
    fun getErrorMessage(): String {
        // This when has no else branch, so a new MovieErrorType constant will not compile until it
        // gets a message here.
        return when (errorType) {
            MovieErrorType.NO_AD -> "no ad"
            MovieErrorType.NO_NETWORK -> "no network"
            MovieErrorType.LOADING -> "loading"
            MovieErrorType.INVALID_APP_ID -> "invalid app id"
            MovieErrorType.API_REQUEST_FAILURE -> "api request failure"
            MovieErrorType.NO_SUPPORT_API_VERSION -> "not supported api version"
            MovieErrorType.PLAYER_ITEM_LOAD_FAILURE -> "player item load failure"
            MovieErrorType.PLAYER_ITEM_PLAY_FAILURE -> "player item play failure"
            MovieErrorType.OTHER_ERROR -> "other error"
        }
    }

    /**
     * エラータイプを管理する ENUM です。
     */
    enum class MovieErrorType {
        /** 広告が無い  */
        NO_AD,

        /** 広告取得ネットワーク不正  */
        NO_NETWORK,

        /** 現在広告をロード中  */
        LOADING,

        /** アプリIDが取得出来ない  */
        INVALID_APP_ID,

        /** XHRリクエストの失敗  */
        API_REQUEST_FAILURE,

        /** 利用不可のAPIバージョン  */
        NO_SUPPORT_API_VERSION,

        /** 動画ロード失敗  */
        PLAYER_ITEM_LOAD_FAILURE,

        /** 動画再生失敗  */
        PLAYER_ITEM_PLAY_FAILURE,

        /** その他のエラー  */
        OTHER_ERROR
    }

    /**
     * バナーエラーの種類を管理します。
     */
    enum class BannerErrorType {
        /** アプリID不正  */
        NOT_NATIVE_ID,

        /** 広告が指定されていない  */
        SETTING_EMPTY,

        /** webviewからレスポンスが変  */
        BAD_REQUEST,

        /** friendsApiからレスポンスが変  */
        ADAPI_ERR,

        /** 画像の読み込みに失敗  */
        CONNECT_ERR,

        /** 不明なエラー  */
        UNKNOWN_ERR,

        /** adListが空  */
        AD_EMPTY,

        /** JSのexecuteに対してウインドウが存在しない  */
        NOT_FOUND,

        /** 利用できないバージョン  */
        NO_SUPPORT_API,

        /** 違う広告タイプ  */
        NO_SUPPORT_TYPE,

        /** エラー無し  */
        NO_ERROR
    }
}
