/*
 * Runs MainActivity under Robolectric as a manual driver, not a check. It presses the rows named
 * in the press property, waiting after each until that row's progress bar hides. Then it prints
 * each row's name with its button label, and the last toast. The tall h2000dp screen keeps all
 * rows laid out.
 */
package tw.com.ralvotra.minnajapan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app here: MainActivity hosted by Robolectric. -Dpress=1,1 presses the buttons of those
 * rows in turn, each once the last one's work has ended, then the rows and the last message are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        ListView listView = (ListView) ((ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.content)).getChildAt(0) ;
        // Lets posted UI work run so the rows exist.
        shadowOf(Looper.getMainLooper()).idle() ;
        // An unset property splits into one empty string, which is skipped.
        for (String row : System.getProperty("press", "").split(",")) {
            if (!row.isEmpty()) {
                listView.getChildAt(Integer.parseInt(row)).findViewById(R.id.button_price).performClick() ;
                // This loop has no time limit, so a row whose progress bar never hides keeps it
                // going. Each pass idles the main looper so the download's end step can run.
                do {
                    Thread.sleep(10) ;
                    shadowOf(Looper.getMainLooper()).idle() ;
                } while (listView.getChildAt(Integer.parseInt(row)).findViewById(R.id.progress_downloading).getVisibility() == View.VISIBLE) ;
            }
        }
        for (int position = 0 ; position < listView.getChildCount() ; position++) {
            // An invisible button, as on the All units row, prints no brackets.
            Button button = listView.getChildAt(position).findViewById(R.id.button_price) ;
            System.out.println(((TextView) listView.getChildAt(position).findViewById(R.id.textview_item_name)).getText()
                    + (button.getVisibility() == View.VISIBLE ? " [" + button.getText() + "]" : "")) ;
        }
        System.out.println("Message: " + ShadowToast.getTextOfLatestToast()) ;
    }
}
