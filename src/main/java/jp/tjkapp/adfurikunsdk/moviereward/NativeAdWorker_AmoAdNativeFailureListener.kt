/*
 * Forwards the AMoAd render failure callback to the worker as a load failure that carries only the
 * network key, ignoring sid, tag and view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.amoad.AMoAdNativeFailureListener

internal class NativeAdWorker_AmoAdNativeFailureListener(private val adWorker: NativeAdWorker_AmoAd) :
    AMoAdNativeFailureListener {
    override fun onFailure(sid: String?, tag: String?, view: View?) {
        LogUtil.debug("cytazo", "${adWorker.logPrefix()}: AMoAdNativeFailureListener.onFailure")
        adWorker.notifyLoadFail(AdNetworkError(adWorker.adNetworkKey))
    }
}
