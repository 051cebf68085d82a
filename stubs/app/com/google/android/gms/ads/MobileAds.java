/*
 * Stand-in for the ad service's MobileAds: the ad service is not rebuilt, and nothing here
 * touches the network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing, unlike the real initialize.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
