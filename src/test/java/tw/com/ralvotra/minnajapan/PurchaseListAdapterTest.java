/*
 * Checks PurchaseListAdapter on its own, with no activity and no listener. It covers how a row's
 * button looks depending on the video file, the static catalogue lookups, and how items and row
 * views are stored. setUp gives each product one bare PurchaseItem, as MainActivity.onCreate does.
 */
package tw.com.ralvotra.minnajapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseListAdapterTest {
    private Context mContext ;
    private PurchaseListAdapter mAdapter ;
    private FrameLayout mParent ;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication() ;
        // No listener is needed, since these tests never click.
        mAdapter = new PurchaseListAdapter(mContext, null) ;
        mParent = new FrameLayout(mContext) ;
        for (String productID : mAdapter.getArrayOfProductIDs()) {
            PurchaseItem item = new PurchaseItem() ;
            item.mProductID = productID ;
            mAdapter.addPurchaseItem(productID, item) ;
        }
    }

    private Button button(int position) {
        // Each call makes a fresh view, so its label reflects the file at that moment.
        return mAdapter.getView(position, null, mParent).findViewById(R.id.button_price) ;
    }

    @Test
    public void unitRowReadsDownloadOrDeleteByItsFileAndAllUnitsRowHidesItsButton() throws Exception {
        Button download = button(1) ;
        assertEquals("Download", download.getText().toString()) ;
        assertEquals(mContext.getColor(R.color.purchase_bkgnd_download), ((ColorDrawable) download.getBackground()).getColor()) ;

        // This is unit 1's file, named by its unit name, so unit 2's row below stays Download.
        assertTrue(new File(StorageHelper.getAppStoragePath(mContext) + "4719180194435.mp4").createNewFile()) ;
        Button delete = button(1) ;
        assertEquals("Delete", delete.getText().toString()) ;
        assertEquals(mContext.getColor(R.color.purchase_bkgnd_delete), ((ColorDrawable) delete.getBackground()).getColor()) ;
        assertEquals("Download", button(2).getText().toString()) ;

        // The button is INVISIBLE, not GONE, so the All units row keeps the button's space.
        assertEquals(View.INVISIBLE, button(0).getVisibility()) ;
    }

    @Test
    public void catalogueLookups() {
        assertEquals(PurchaseListAdapter.PRODUCT_UNIT1, PurchaseListAdapter.getProductID(0)) ;
        // Valid positions are 0 to 11, one per unit; a position just outside either end gives
        // null.
        assertNull(PurchaseListAdapter.getProductID(-1)) ;
        assertNull(PurchaseListAdapter.getProductID(12)) ;
        assertEquals("4719180194435", PurchaseListAdapter.getUnitName(0)) ;
        assertNull(PurchaseListAdapter.getUnitName(12)) ;

        // An upper-cased ID still matches, so these two lookups ignore case; getPurchaseItem below
        // does not.
        String unit3 = PurchaseListAdapter.PRODUCT_UNIT3.toUpperCase() ;
        assertEquals("tw.com.mebook.MinnaJapanH.4719180188366", mAdapter.getiOSProductID(unit3)) ;
        assertEquals("Unit 3", mAdapter.getProductName(unit3)) ;
        assertNull(mAdapter.getiOSProductID("tw.com.ralvotra.minnajapanh.0")) ;
        assertNull(mAdapter.getProductName("tw.com.ralvotra.minnajapanh.0")) ;

        assertEquals(13, mAdapter.getArrayOfProductIDs().size()) ;
        assertEquals(PurchaseListAdapter.PRODUCT_UNITALL, mAdapter.getArrayOfProductIDs().get(0)) ;
        // The unit IDs are the full list minus its first, all-units entry.
        assertEquals(mAdapter.getArrayOfProductIDs().subList(1, 13), mAdapter.getArrayOfUnitProductIDs()) ;
    }

    @Test
    public void itemsAndRows() {
        PurchaseItem replacement = new PurchaseItem() ;
        replacement.mProductID = PurchaseListAdapter.PRODUCT_UNIT5 ;
        mAdapter.addPurchaseItem(PurchaseListAdapter.PRODUCT_UNIT5, replacement) ;
        assertSame(replacement, mAdapter.getPurchaseItem(PurchaseListAdapter.PRODUCT_UNIT5)) ;
        assertSame(replacement, mAdapter.getItem(5)) ;
        assertNull(mAdapter.getPurchaseItem(PurchaseListAdapter.PRODUCT_UNIT5.toUpperCase())) ;

        // This is null until getView has drawn that row; afterwards it is the very view getView
        // returned.
        assertNull(mAdapter.getProductView(PurchaseListAdapter.PRODUCT_UNIT5)) ;
        assertSame(mAdapter.getView(5, null, mParent), mAdapter.getProductView(PurchaseListAdapter.PRODUCT_UNIT5)) ;
    }
}
