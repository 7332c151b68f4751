// Stand-in for Google Play Billing's SkuDetails: the billing service can't be had here and is not
// rebuilt. It reads the price from the JSON that the store's answer is made of.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mParsedJson ;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mParsedJson = new JSONObject(jsonSkuDetails) ;
    }

    public String getPrice() {
        return mParsedJson.optString("price") ;
    }
}
