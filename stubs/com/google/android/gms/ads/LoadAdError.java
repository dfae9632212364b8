/* Stand-in for Google Mobile Ads' load error (an ad service, not rebuilt here). */
package com.google.android.gms.ads;

/**
 * No code, message or domain, unlike the real LoadAdError.
 */
public class LoadAdError {
}
