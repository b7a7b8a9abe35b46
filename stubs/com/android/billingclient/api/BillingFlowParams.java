// Stand-in for the Play billing client (com.android.billingclient.api): what a purchase flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;
    private String oldSku;
    private String accountId;
    private String developerId;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getSku() {
        return skuDetails == null ? null : skuDetails.getSku();
    }

    public String getOldSku() {
        return oldSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setDeveloperId(String developerId) {
            params.developerId = developerId;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams built = new BillingFlowParams();
            built.skuDetails = params.skuDetails;
            built.oldSku = params.oldSku;
            built.accountId = params.accountId;
            built.developerId = params.developerId;
            return built;
        }
    }
}
