/*
 * A builder fills one params object, and build() returns that same object.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x: what a purchase flow is for. */
public class BillingFlowParams {

    private String sku;
    private String type;
    private String accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
