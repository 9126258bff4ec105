package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x: a purchase, known by its token. */
public class Purchase {

    private final String purchaseToken;

    public Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
