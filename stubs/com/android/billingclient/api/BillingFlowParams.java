/*
 * Stand-in for com.android.billingclient.api.BillingFlowParams (billing 1.x API): what a billing
 * flow asks the store for.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    /**
     * These fields have no getters here, unlike the library's getSku and its like, so nothing
     * reads them back.
     */
    private String accountId, sku, oldSku, type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
