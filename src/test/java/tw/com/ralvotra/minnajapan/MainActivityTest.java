/*
 * Drives MainActivity under Robolectric against a local HTTP server on port 8000. It checks the
 * row list, downloading, cancelling, deleting, the unpriced row and the refused purchase. Each
 * test starts a fresh server and activity. Background work is waited on by sleeping and idling the
 * main looper, since the download's end step is posted to it.
 */
package tw.com.ralvotra.minnajapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
    /**
     * The cancel test releases this so unit 2's held response can finish.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1) ;
    private HttpServer mServer ;
    private MainActivity mActivity ;
    private ListView mListView ;

    @Before
    public void setUp() throws Exception {
        // The server that download_url names. Unit 1's video is served at once, unit 2's second
        // half waits for mRelease, and any other answers 404.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 8000), 0) ;
        mServer.createContext("/", exchange -> {
            boolean unit2 = exchange.getRequestURI().getPath().equals("/4719180194442.mp4") ;
            if (unit2 || exchange.getRequestURI().getPath().equals("/4719180194435.mp4")) {
                // The header announces 2000 bytes, but only the first 1000 are sent and flushed,
                // so the client is mid-read while the rest waits.
                exchange.sendResponseHeaders(200, 2000) ;
                exchange.getResponseBody().write(new byte[1000]) ;
                exchange.getResponseBody().flush() ;
                try {
                    // Unit 1 waits 0 seconds, so all its 2000 bytes go at once; unit 2 waits up to
                    // 10 seconds.
                    mRelease.await(unit2 ? 10 : 0, TimeUnit.SECONDS) ;
                } catch (InterruptedException e) {
                }
                exchange.getResponseBody().write(new byte[1000]) ;
            } else {
                // A length of -1 means no body.
                exchange.sendResponseHeaders(404, -1) ;
            }
            exchange.close() ;
        }) ;
        mServer.start() ;
        mActivity = Robolectric.setupActivity(MainActivity.class) ;
        mListView = (ListView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0) ;
    }

    @After
    public void tearDown() {
        // Frees port 8000 for the next test's server.
        mServer.stop(0) ;
    }

    private View button(int unit) {
        // Posted UI work runs first, so the row reflects any notifyDataSetChanged.
        shadowOf(Looper.getMainLooper()).idle() ;
        return mListView.getChildAt(unit).findViewById(R.id.button_price) ;
    }

    private String text(int unit) {
        return ((Button) button(unit)).getText().toString() ;
    }

    private File file(int unit) {
        // getUnitName counts from 0 while rows count from 1, so unit 1 maps to getUnitName(0),
        // which is "4719180194435".
        return new File(StorageHelper.getAppStoragePath(mActivity) + PurchaseListAdapter.getUnitName(unit - 1) + ".mp4") ;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, before the assertion fails.
        for (int i = 0 ; i < 500 && !condition.getAsBoolean() ; i++) {
            Thread.sleep(10) ;
            shadowOf(Looper.getMainLooper()).idle() ;
        }
        assertTrue(condition.getAsBoolean()) ;
    }

    @Test
    public void listShowsTheThirteenProductsInOrder() {
        // A ListView only has children for rows on screen; the h2000dp qualifier makes all 13 fit.
        assertEquals(13, mListView.getChildCount()) ;
        for (int position = 0 ; position < 13 ; position++) {
            TextView name = mListView.getChildAt(position).findViewById(R.id.textview_item_name) ;
            assertEquals(position == 0 ? "All units" : "Unit " + position, name.getText().toString()) ;
        }
    }

    @Test
    public void downloadPutsTheFileInPlaceAndTheRowReadsDelete() throws Exception {
        button(1).performClick() ;
        assertEquals(View.VISIBLE, mListView.getChildAt(1).findViewById(R.id.progress_downloading).getVisibility()) ;
        waitFor(() -> "Delete".equals(text(1))) ;
        assertEquals(2000, file(1).length()) ;
        // Only the video is left in the folder, so no .part file remains.
        assertEquals(1, file(1).getParentFile().list().length) ;
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoFileAndTheRowReadsDownload() throws Exception {
        // The server has no route for unit 3, so it gets 404 and the download fails.
        button(3).performClick() ;
        waitFor(() -> "Download".equals(text(3))) ;
        assertEquals("The download failed.", ShadowToast.getTextOfLatestToast()) ;

        // Cleared so that the later null check proves the cancel made no toast.
        ShadowToast.reset() ;
        button(2).performClick() ;
        assertEquals("Cancel", text(2)) ;
        // The second press finds the download in the map and cancels it.
        button(2).performClick() ;
        assertEquals("Download", text(2)) ;
        // Lets the held response finish. The thread then sees its interrupt, deletes its .part
        // file and ends without a toast.
        mRelease.countDown() ;
        waitFor(() -> "Download".equals(text(2)) && file(2).getParentFile().list().length == 0) ;
        assertNull(ShadowToast.getTextOfLatestToast()) ;
    }

    @Test
    public void deleteRemovesTheFileAndTheRowReadsDownload() throws Exception {
        assertTrue(file(1).createNewFile()) ;
        // The file was made outside the app, so the rows must be redrawn to read it.
        mListView.invalidateViews() ;
        assertEquals("Delete", text(1)) ;
        button(1).performClick() ;
        assertFalse(file(1).exists()) ;
        assertEquals("Download", text(1)) ;
    }

    @Test
    public void rowWithNoItemTellsTheUserItHasNoPrice() {
        // A fresh adapter holds no items, so its row's button reports no price.
        new PurchaseListAdapter(mActivity, mActivity).getView(1, null, mListView).findViewById(R.id.button_price).performClick() ;
        assertEquals("This item has no price yet.", ShadowToast.getTextOfLatestToast()) ;
    }

    @Test
    public void purchaseIsAnsweredUnpaid() {
        // Row 1's item has no SkuDetails, and the BillingClient here refuses the flow whatever it
        // is given.
        mActivity.onPurchaseButtonPressed(((PurchaseListAdapter) mListView.getAdapter()).getItem(1)) ;
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast()) ;
    }
}
