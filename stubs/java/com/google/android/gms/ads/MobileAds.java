// Stand-in for the Mobile Ads SDK (Google's ad servers can't be reached here): there is no ad
// service to start, so it is ready at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /**
     * Calls back before returning, whereas the SDK calls back once its setup finishes.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
