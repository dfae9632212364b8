/*
 * Reuses the IronSource banner worker unchanged as the rectangle worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class RectangleWorker_IronSource(adNetworkKey: String) : BannerWorker_IronSource(adNetworkKey) {
}
