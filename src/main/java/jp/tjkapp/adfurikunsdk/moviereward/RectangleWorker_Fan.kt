/*
 * Reuses the Fan native ad worker unchanged as the rectangle worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal open class RectangleWorker_Fan(adNetworkKey: String) : NativeAdWorker_Fan(adNetworkKey) {
}
