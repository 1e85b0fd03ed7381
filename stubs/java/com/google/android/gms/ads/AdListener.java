// Stand-in for the Mobile Ads SDK (no ad service here): the ad events the app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
