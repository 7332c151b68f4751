/*
 * Shows PurchaseListAdapter's catalogue in a ListView and acts on its row buttons. A purchase goes
 * to the BillingClient, and a unit video is downloaded, cancelled or deleted. Each download runs
 * on its own thread and is tracked by product ID in mMapOfDownloads. It reports back through
 * runOnUiThread, so that map is only touched on the UI thread. A row's label follows from whether
 * its video file exists.
 */
package tw.com.ralvotra.minnajapan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

import tw.com.ralvotra.utility.FileUtility;

/**
 * Lists the products of PurchaseListAdapter and handles their buttons.
 */
public class MainActivity extends Activity implements PurchaseListAdapter.PurchaseButtonPressedListener {

    private PurchaseListAdapter mAdapter ;
    private BillingClient mBillingClient ;
    // The downloads under way, by product ID.
    private HashMap<String, Thread> mMapOfDownloads = new HashMap<String, Thread>() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;

        mAdapter = new PurchaseListAdapter(this, this) ;
        // This build includes every unit: each product gets its item, with no store answer to wait for.
        for (String productID : mAdapter.getArrayOfProductIDs()) {
            PurchaseItem item = new PurchaseItem() ;
            item.mProductID = productID ;
            mAdapter.addPurchaseItem(productID, item) ;
        }
        mBillingClient = BillingClient.newBuilder(this).build() ;

        ListView listView = new ListView(this) ;
        listView.setAdapter(mAdapter) ;
        setContentView(listView) ;
    }

    @Override
    public void onPurchaseButtonPressed(PurchaseItem aPurchaseItem) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(aPurchaseItem.mSkuDetails).build() ;

        // Only a non-OK code is answered here. The BillingClient shown here always returns
        // BILLING_UNAVAILABLE, so this toast always shows.
        if (mBillingClient.launchBillingFlow(this, params).getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show() ;
        }
    }

    @Override
    public void onDownloadOrDeleteButtonPressed(PurchaseItem aPurchaseItem, View view) {
        final String productID = aPurchaseItem.mProductID ;
        // This is the text after the last dot: "a.b.4719180194435" gives "4719180194435". An ID
        // with no dot gives itself, since -1 + 1 is 0.
        String lastComponent = productID.substring(productID.lastIndexOf(".") + 1) ;
        // The same file name and check that getView uses.
        String filename = String.format("%s%s.mp4", StorageHelper.getAppStoragePath(this), lastComponent) ;
        final File file = new File(filename) ;

        // The checks run in this order: an existing file is deleted, a running download is
        // cancelled, and otherwise one starts. A finished download has already left the map, so
        // the next press on its row deletes the file.
        if (FileUtility.isFileExist(filename)) {
            file.delete() ;
            mAdapter.notifyDataSetChanged() ;
        } else if (mMapOfDownloads.containsKey(productID)) {
            // Removing the entry first makes the thread's later remove(productID, thread) fail, so
            // no failure toast shows. The interrupt is only seen between reads, so a blocked read
            // goes on until data or an error arrives.
            mMapOfDownloads.remove(productID).interrupt() ;
            mAdapter.notifyDataSetChanged() ;
        } else {
            View rowView = mAdapter.getProductView(productID) ;
            // These are set on the row view directly, so the button reads Cancel at once, before
            // any redraw.
            rowView.findViewById(R.id.progress_downloading).setVisibility(View.VISIBLE) ;
            ((Button) rowView.findViewById(R.id.button_price)).setText(R.string.cancel_download) ;

            final String url = getString(R.string.download_url) + lastComponent + ".mp4" ;
            Thread download = new Thread() {
                @Override
                public void run() {
                    final boolean done = download(url, file) ;
                    // The end step uses this to remove only this thread's entry, never a newer
                    // download started for the same product.
                    final Thread thread = this ;

                    // Posting back keeps every map access on the UI thread, since HashMap has no
                    // locking of its own.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled download is no longer listed, and its end tells nothing.
                            if (mMapOfDownloads.remove(productID, thread) && !done) {
                                Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show() ;
                            }
                            mAdapter.notifyDataSetChanged() ;
                        }
                    }) ;
                }
            } ;
            // The end step is posted to the UI thread and can't run before this method returns. So
            // it always finds this entry, unless a cancel removed it.
            mMapOfDownloads.put(productID, download) ;
            download.start() ;
        }
    }

    @Override
    public void onUnpricedButtonPressed() {
        Toast.makeText(this, R.string.no_price, Toast.LENGTH_SHORT).show() ;
    }

    /**
     * Copies url into a file beside file and moves it into place when complete, so that a failed
     * or cancelled download leaves no file under that name. Returns whether the file is in place.
     */
    private static boolean download(String url, File file) {
        File partFile = null ;
        try {
            // This makes a uniquely named .part file in the target's own folder, so renameTo stays
            // within one file system. The prefix, such as "4719180194435.mp4", ends in .mp4, so it
            // always meets createTempFile's three-character minimum.
            partFile = File.createTempFile(file.getName(), ".part", file.getParentFile()) ;
            try (InputStream in = new URL(url).openStream() ; OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192] ;
                for (int count ; (count = in.read(buffer)) != -1 ; ) {
                    // The interrupt is checked once per chunk of up to 8192 bytes. Returning here
                    // closes both streams, and finally then deletes the .part file.
                    if (Thread.currentThread().isInterrupted()) {
                        return false ;
                    }
                    out.write(buffer, 0, count) ;
                }
            }
            // After a successful rename, partFile no longer exists, so the delete in finally
            // removes nothing.
            return partFile.renameTo(file) ;
        } catch (IOException e) {
            return false ;
        } finally {
            if (partFile != null) {
                partFile.delete() ;
            }
        }
    }
}
