/*
 * Runs an HTTP request through GlossomAdsLoader's executor and stores the response body. The
 * constructors store the listener, URL, method, timeouts and body compression; the second one also
 * takes a params string and clears mParams and mJsonObject. load submits this instance, and task
 * reads the connection's body as UTF-8 into the response. The response is marked successful only
 * on status 200.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection

class GlossomAdsDataLoader : GlossomAdsLoader {

    constructor(
        listener: OnLoaderFinishListener?,
        url: String?,
        httpMethod: HttpMethod,
        readTiemout: Int = 60 * 1000,
        connectionTimeout: Int = 60 * 1000,
        bodyCompression: Int = 0
    ) {
        mListener = listener

        mUrl = url
        mHttpMethod = httpMethod

        mReadTimeout = readTiemout
        mConnectionTimeout = connectionTimeout

        mBodyCompression = bodyCompression
    }

    constructor(
        listener: OnLoaderFinishListener?,
        url: String?,
        httpMethod: HttpMethod,
        paramsString: String?,
        readTiemout: Int = 60 * 1000,
        connectionTimeout: Int = 60 * 1000,
        bodyCompression: Int = 0
    ) {
        mListener = listener

        mUrl = url
        mHttpMethod = httpMethod
        mParamsString = paramsString
        mParams = null

        mJsonObject = null

        mReadTimeout = readTiemout
        mConnectionTimeout = connectionTimeout

        mBodyCompression = bodyCompression
    }

    // 実行
    fun load(): Boolean {
        // Returns whatever executeOnExecutor reports for submitting this loader.
        return GlossomAdsLoader.executeOnExecutor(this)
    }

    //実装
    override fun prepare(response: GlossomAdsResponse?) {
    }

    // 実装
    @Throws(IOException::class)
    override fun task(connection: HttpURLConnection?, response: GlossomAdsResponse?, params: String?) {
        var reader: BufferedReader? = null

        try {
            if (null != connection) {
                // HttpURLConnection throws an IOException here for error statuses; it propagates
                // to the caller, as @Throws declares.
                reader = BufferedReader(InputStreamReader((connection.inputStream), "UTF-8"))
                val buf = StringBuilder()
                var line: String? = null
                // The lambda assigns and returns each line; readLine drops line terminators, so
                // the joined body has no newlines.
                while ({ line = reader.readLine(); line }() != null) {
                    buf.append(line)
                }
                response?.data = buf.toString()
                // With a null response, the body and status are read but not stored.
                response?.responseCode = connection.responseCode
                if (null != response && response.responseCode == 200) {
                    response.success = true
                }
            }
        } finally {
            // Runs even when reading throws, so the reader is always closed once opened.
            GlossomAdsUtils.close(reader)
        }
    }

}
