// Stand-in for the Play billing client (Google Play can't be reached here): told how connecting went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
