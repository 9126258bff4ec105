package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x: the outcome of consuming a purchase. */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
