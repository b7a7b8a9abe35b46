// Stand-in for the Play billing client (com.android.billingclient.api): which purchase to consume.
package com.android.billingclient.api;

public final class ConsumeParams {

    private String purchaseToken;
    private String developerPayload;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String purchaseToken;
        private String developerPayload;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public ConsumeParams build() {
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = purchaseToken;
            params.developerPayload = developerPayload;
            return params;
        }
    }
}
