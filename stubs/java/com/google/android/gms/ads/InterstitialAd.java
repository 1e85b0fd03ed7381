// Stand-in for the Mobile Ads SDK (Google's ad servers can't be reached here): an interstitial
// that loads a blank ad; show() opens it and it closes at once. Events arrive on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler principal = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean cargado;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return cargado;
    }

    public void loadAd(AdRequest request) {
        principal.post(() -> {
            cargado = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /**
     * Reports a close even when nothing was loaded, whereas the SDK then shows nothing and sends
     * no event.
     */
    public void show() {
        cargado = false;
        principal.post(() -> {
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
