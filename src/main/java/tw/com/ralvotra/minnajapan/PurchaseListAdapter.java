/*
 * Backs a purchase list with one "all units" entry followed by twelve unit entries. Each entry has
 * a store product ID, a display name and a matching ID from a second list, and the three lists
 * line up by index. Callers attach PurchaseItem objects per product ID with addPurchaseItem.
 * getItem turns a row position into a product ID and then looks up that map, and getView builds a
 * cell whose button shows whether the unit's video file is already stored. The adapter keeps the
 * last view built for each product ID so callers can find a row by ID later, and it routes button
 * presses to the one listener given at construction. Static helpers turn a zero-based chapter
 * index into a unit product ID or into the last dot-separated part of that ID.
 */
package tw.com.ralvotra.minnajapan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.ralvotra.utility.FileUtility;

public class PurchaseListAdapter extends BaseAdapter {
	
	/**
	 * PRODUCT_UNITALL sits at list position 0, ahead of the unit IDs. getArrayOfUnitProductIDs
	 * skips it by starting at index 1, and the non-debug branch of getView hides its button.
	 */
	public static String PRODUCT_UNITALL = "tw.com.ralvotra.minnajapanh.4719180194428" ;
    public static String PRODUCT_UNIT1 = "tw.com.ralvotra.minnajapanh.4719180194435" ;
    public static String PRODUCT_UNIT2 = "tw.com.ralvotra.minnajapanh.4719180194442" ;
    public static String PRODUCT_UNIT3 = "tw.com.ralvotra.minnajapanh.4719180194459" ;
    public static String PRODUCT_UNIT4 = "tw.com.ralvotra.minnajapanh.4719180194466" ;
    public static String PRODUCT_UNIT5 = "tw.com.ralvotra.minnajapanh.4719180194473" ;
    public static String PRODUCT_UNIT6 = "tw.com.ralvotra.minnajapanh.4719180194480" ;
    public static String PRODUCT_UNIT7 = "tw.com.ralvotra.minnajapanh.4719180194497" ;
    public static String PRODUCT_UNIT8 = "tw.com.ralvotra.minnajapanh.4719180194503" ;
    public static String PRODUCT_UNIT9 = "tw.com.ralvotra.minnajapanh.4719180194510" ;
    public static String PRODUCT_UNIT10 = "tw.com.ralvotra.minnajapanh.4719180194527" ;
    public static String PRODUCT_UNIT11 = "tw.com.ralvotra.minnajapanh.4719180194534" ;
    public static String PRODUCT_UNIT12 = "tw.com.ralvotra.minnajapanh.4719180194541" ;

    /**
     * Maps a zero-based chapter index to a unit product ID: index 0 gives PRODUCT_UNIT1 and index
     * 11 gives PRODUCT_UNIT12. Any other index, including a negative one, matches no branch and
     * returns null. PRODUCT_UNITALL is never returned.
     */
    public static String getProductID(int chapterIndex) {
        int unitNo = chapterIndex + 1 ;
        String productID = null ;

        if (1 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT1 ;
        } else if (2 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT2 ;
        } else if (3 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT3 ;
        } else if (4 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT4 ;
        } else if (5 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT5 ;
        } else if (6 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT6 ;
        } else if (7 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT7 ;
        } else if (8 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT8 ;
        } else if (9 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT9 ;
        } else if (10 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT10 ;
        } else if (11 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT11 ;
        } else if (12 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT12 ;
        }

        return productID ;
    }

    /**
     * Uses the same mapping as getProductID but returns only the text after the last dot of the
     * ID. Indexes outside 0..11 return null before substring is reached. getView names video files
     * with the same last segment of a product ID.
     */
    public static String getUnitName(int chapterIndex) {
        int unitNo = chapterIndex + 1 ;
        String productID = null ;

        if (1 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT1 ;
        } else if (2 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT2 ;
        } else if (3 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT3 ;
        } else if (4 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT4 ;
        } else if (5 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT5 ;
        } else if (6 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT6 ;
        } else if (7 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT7 ;
        } else if (8 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT8 ;
        } else if (9 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT9 ;
        } else if (10 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT10 ;
        } else if (11 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT11 ;
        } else if (12 == unitNo) {
            productID = PurchaseListAdapter.PRODUCT_UNIT12 ;
        } else {
            return null ;
        }
        return productID.substring(productID.lastIndexOf('.') + 1) ;
    }

	private final Context mContext ;    
    /**
     * mArrayOfProductIDs, mArrayOfiOSProductIDs and mArrayOfProductNames are parallel lists,
     * filled by the constructor in the same order. Position i in one list belongs with position i
     * in the others, so a new product must be added to all three at the same position.
     */
    private ArrayList<String> mArrayOfProductIDs = new ArrayList<String>() ;
    private ArrayList<String> mArrayOfiOSProductIDs = new ArrayList<String>() ;
    private ArrayList<String> mArrayOfProductNames = new ArrayList<String>() ;
    /**
     * Keyed by the exact string passed to addPurchaseItem, so lookups here are case-sensitive,
     * unlike the case-insensitive searches in getProductName and getiOSProductID.
     */
    private HashMap<String, PurchaseItem> mMapOfPurchaseItems = new HashMap<String, PurchaseItem>() ;
    /**
     * Holds the most recent view that getView built for each product ID. Building the row again
     * replaces the entry.
     */
    private HashMap<String, View> mMapOfViews = new HashMap<String, View>() ;

    private PurchaseButtonPressedListener mPurchaseButtonPressedListener = null ;

    /**
     * getView's button calls exactly one of these methods. It calls onPurchaseButtonPressed when
     * DEBUG is true, onDownloadOrDeleteButtonPressed when DEBUG is false, and
     * onUnpricedButtonPressed whenever the row had no PurchaseItem.
     */
    public interface PurchaseButtonPressedListener {
    	public void onPurchaseButtonPressed(PurchaseItem aPurchaseItem) ;
        public void onDownloadOrDeleteButtonPressed(PurchaseItem aPurchaseItem, View view) ;
        public void onUnpricedButtonPressed() ;
    }

    /**
     * Fills the lists in a fixed order: the all-units entry first, then units 1 to 12, with
     * display names read from string resources. The listener may be null, because every click path
     * checks it before calling.
     */
    public PurchaseListAdapter(Context context, PurchaseButtonPressedListener listener) {
    	mContext = context ;            

    	mArrayOfProductIDs.add(PRODUCT_UNITALL) ;
    	mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_all)) ;
    	
        mArrayOfProductIDs.add(PRODUCT_UNIT1) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u1)) ;

        mArrayOfProductIDs.add(PRODUCT_UNIT2) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u2)) ;

        mArrayOfProductIDs.add(PRODUCT_UNIT3) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u3)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT4) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u4)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT5) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u5)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT6) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u6)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT7) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u7)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT8) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u8)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT9) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u9)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT10) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u10)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT11) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u11)) ;
        
        mArrayOfProductIDs.add(PRODUCT_UNIT12) ;
        mArrayOfProductNames.add(mContext.getResources().getString(R.string.inapp_name_u12)) ;
        
        // Thirteen entries in the same order as the thirteen product IDs above. The first pairs
        // with PRODUCT_UNITALL and the last with PRODUCT_UNIT12.
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188335") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188342") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188359") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188366") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188373") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188380") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188397") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188403") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188410") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188427") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188434") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188441") ;
        mArrayOfiOSProductIDs.add("tw.com.mebook.MinnaJapanH.4719180188458") ;
    	
        mPurchaseButtonPressedListener = listener ;
    }
    
    /**
     * Searches the product IDs in order, ignoring case, and uses the index of the first match to
     * pick the entry in the parallel list. Returns null when nothing matches. productID must not
     * be null because it is passed to compareToIgnoreCase.
     */
    public String getiOSProductID(String productID) {
    	for (int index = 0; index < mArrayOfProductIDs.size(); index++) {
    		String eachProductID = mArrayOfProductIDs.get(index) ;

    		if (0 == eachProductID.compareToIgnoreCase(productID)) {
    			return mArrayOfiOSProductIDs.get(index) ;
    		}
    	}
    	
    	return null ;
    }

    /**
     * Same case-insensitive search as getiOSProductID, but it returns the display name at the
     * matching position.
     */
    public String getProductName(String productID) {
    	for (int index = 0; index < mArrayOfProductIDs.size(); index++) {
    		String eachProductID = mArrayOfProductIDs.get(index) ;

    		if (0 == eachProductID.compareToIgnoreCase(productID)) {
    			return mArrayOfProductNames.get(index) ;
    		}
    	}
    	
    	return null ;
    }

    /**
     * Returns null until getView has built a row for this ID. Rows without a PurchaseItem are
     * never recorded.
     */
    public View getProductView(String productID) {
        return mMapOfViews.get(productID) ;
    }

    public void addPurchaseItem(String productID, PurchaseItem aPurchaseItem) {
    	mMapOfPurchaseItems.put(productID, aPurchaseItem) ;
    }

    public PurchaseItem getPurchaseItem(String aProductID) {
    	return mMapOfPurchaseItems.get(aProductID) ;
    }

    /**
     * Returns the adapter's own list, not a copy. A caller that changes it changes the row count
     * and breaks the alignment with the name and second-ID lists.
     */
    public ArrayList<String> getArrayOfProductIDs() {
    	return mArrayOfProductIDs ;
    }
    
    /**
     * Builds a new list from position 1 onward: the twelve unit IDs, without the all-units ID at
     * position 0.
     */
    public ArrayList<String> getArrayOfUnitProductIDs() {
    	ArrayList<String> arrayOfResults = new ArrayList<String>() ;
    	
    	for (int index = 1; index < mArrayOfProductIDs.size(); index++) {
    		String eachProductID = mArrayOfProductIDs.get(index) ;
    		
    		arrayOfResults.add(eachProductID) ;
    	}
    	
    	return arrayOfResults ;
    }

    @Override
    public int getCount() {
		// The row count always equals the number of product IDs, whether or not PurchaseItems have
		// been added.
		return mArrayOfProductIDs.size() ;
	}

	@Override
    public PurchaseItem getItem(int position) {
    	// Gives null for a row whose product ID has no item added yet. getView then keeps the
    	// button's layout defaults and tags the button with null.
    	String productID = mArrayOfProductIDs.get(position) ;

		if (productID == null) {
			return null ;
		}
		
		return mMapOfPurchaseItems.get(productID) ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call instead of reusing convertView. As a result, the view
        // stored in mMapOfViews is the one this call returns.
        final View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_purchase_cell, parent, false) ;

        TextView textView = rootView.findViewById(R.id.textview_item_name) ;
        textView.setText(mArrayOfProductNames.get(position)) ;

        final ProgressBar progressBar = rootView.findViewById(R.id.progress_downloading) ;

        final Button btnPrice = rootView.findViewById(R.id.button_price) ;
		
		PurchaseItem purchaseItem = getItem(position) ;
		if (purchaseItem != null) {
			// Records the cell under its product ID so getProductView can find this row later.
			mMapOfViews.put(purchaseItem.mProductID, rootView) ;
			
			// DEBUG is false in BuildConfig, so this build takes the else branch. That branch
			// shows a download, cancel or delete label instead of the store price.
			if (BuildConfig.DEBUG) {
				if (purchaseItem.mSkuDetails != null) {
					String priceStr = purchaseItem.mSkuDetails.getPrice() ;
					
					// Drops a trailing ".00", so "30.00" becomes "30" while "30.50" stays as it
					// is.
					if (priceStr.substring(priceStr.length() - 3).equalsIgnoreCase(".00") ) {
					    priceStr =  priceStr.substring(0, priceStr.length() - 3) ;
					}
					
					btnPrice.setText(priceStr) ;
                    btnPrice.setBackgroundColor(mContext.getResources().getColor(R.color.black)) ;
				}
			} else {
                if (purchaseItem.mProductID.compareToIgnoreCase(PRODUCT_UNITALL) == 0) {
                    btnPrice.setVisibility(View.INVISIBLE) ;
                } else {
                    // Takes the text after the last dot of the product ID to name the unit's
                    // video. For an ID "a.b.X" the file is the storage path directly followed by
                    // "X.mp4", with no separator inserted between them.
                    String lastComponent = purchaseItem.mProductID.substring(purchaseItem.mProductID.lastIndexOf(".") + 1) ;
                    String filename = String.format("%s%s.mp4", StorageHelper.getAppStoragePath(mContext), lastComponent) ;

                    String strPrice = "" ;
                    // A stored file switches the button to Delete. Otherwise the label is Cancel
                    // download when the progress bar is visible and Download when it is not.
                    if (FileUtility.isFileExist(filename)) {
                        strPrice = mContext.getResources().getString(R.string.delete) ;
                        btnPrice.setBackgroundColor(mContext.getResources().getColor(R.color.purchase_bkgnd_delete)) ;
                    } else {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            strPrice = mContext.getResources().getString(R.string.cancel_download) ;
                        } else {
                            strPrice = mContext.getResources().getString(R.string.download) ;
                        }
                        btnPrice.setBackgroundColor(mContext.getResources().getColor(R.color.purchase_bkgnd_download)) ;
                    }

                    btnPrice.setText(strPrice) ;
                }
			}
		}
		
		// The tag carries the row's item, which may be null, to the click handler. The handler
		// reads it back from the button when it is clicked.
		btnPrice.setTag(purchaseItem) ;
		btnPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        PurchaseItem purchaseItem = (PurchaseItem) btnPrice.getTag() ;

		        // A null tag means no PurchaseItem had been added for this row when it was built,
		        // so the row is treated as unpriced.
		        if (purchaseItem != null) {
		        	if (BuildConfig.DEBUG) {
		        		if (mPurchaseButtonPressedListener != null) {
		        			mPurchaseButtonPressedListener.onPurchaseButtonPressed(purchaseItem) ;
		        		}
		        	} else {
		                if (mPurchaseButtonPressedListener != null) {
		                	// Passes the cell's root view so the listener can update this row's
		                	// progress bar and button.
		                	mPurchaseButtonPressedListener.onDownloadOrDeleteButtonPressed(purchaseItem, rootView) ;
		                }
		        	}
		        } else {
		        	if (mPurchaseButtonPressedListener != null) {
		        		mPurchaseButtonPressedListener.onUnpricedButtonPressed() ;
		        	}
		        }
			}
		}) ;
		
		return rootView ;
	}
}
