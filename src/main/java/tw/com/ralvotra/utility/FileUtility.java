/*
 * Reports whether anything exists at a path; a folder counts too.
 */
package tw.com.ralvotra.utility;

import java.io.File;

public class FileUtility {

    public static boolean isFileExist(String filename) {
        return new File(filename).exists() ;
    }
}
