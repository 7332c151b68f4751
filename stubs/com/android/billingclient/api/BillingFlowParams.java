// Stand-in for Google Play Billing's BillingFlowParams: what BillingClient.launchBillingFlow is to buy.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            // Drops skuDetails, which the real builder keeps for the flow.
            return this ;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams() ;
        }
    }

    public static Builder newBuilder() {
        return new Builder() ;
    }
}
