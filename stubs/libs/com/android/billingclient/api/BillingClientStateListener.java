package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x: the connection outcome. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
