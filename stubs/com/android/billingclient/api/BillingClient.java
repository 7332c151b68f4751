// Stand-in for Google Play Billing's BillingClient: the billing service can't be had here and is
// not rebuilt. No store answers, so every purchase flow ends unpaid and nothing is granted.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0 ;
        public static final int BILLING_UNAVAILABLE = 3 ;
    }

    public static final class Builder {
        public BillingClient build() {
            return new BillingClient() ;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder() ;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Always returns BILLING_UNAVAILABLE and ignores params; the real client opens Google
        // Play's purchase screen when connected.
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE) ;
    }
}
