/*
 * A plain holder for one product. MainActivity fills only mProductID, so mSkuDetails stays null in
 * every item it makes.
 */
package tw.com.ralvotra.minnajapan;

import com.android.billingclient.api.SkuDetails;

/**
 * One product of PurchaseListAdapter. mSkuDetails holds the store's answer for it, or null when
 * the store has not priced it.
 */
public class PurchaseItem {
    public String mProductID ;
    public SkuDetails mSkuDetails ;
}
