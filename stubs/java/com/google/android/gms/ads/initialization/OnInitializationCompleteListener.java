// Stand-in for the Mobile Ads SDK (no ad service here): told when MobileAds has started.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    /**
     * Takes no InitializationStatus argument, unlike the SDK's.
     */
    void onInitializationComplete();
}
