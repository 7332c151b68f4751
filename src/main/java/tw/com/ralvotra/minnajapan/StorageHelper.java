/*
 * A helper giving the storage folder that MainActivity and the tests join with "<unit>.mp4" to
 * name each unit's video.
 */
package tw.com.ralvotra.minnajapan;

import android.content.Context;

import java.io.File;

public class StorageHelper {

    /**
     * The folder in the app's own storage where unit videos are kept, ending in a separator so
     * that a file name can be appended to it.
     */
    public static String getAppStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator ;
    }
}
