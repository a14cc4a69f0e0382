/*
 * Stand-in for Google Mobile Ads' listener, which is not served here; the stand-in views never call it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
