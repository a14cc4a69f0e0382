/*
 * Stand-in for Google Mobile Ads' start-up call, which is not served here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context) {
    }
}
