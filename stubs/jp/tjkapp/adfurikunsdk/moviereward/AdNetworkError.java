/* Stand-in for the ad SDK's per-network error (an ad service, not rebuilt here); only its type is used. */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdNetworkError {
}
