/*
 * Reuses the FiveCustom native ad worker unchanged as the rectangle worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal open class RectangleWorker_FiveCustom(adNetworkKey: String) : NativeAdWorker_FiveCustom(adNetworkKey) {
}
