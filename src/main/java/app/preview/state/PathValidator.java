package app.preview.state;

import java.io.File;

/**
 * Folder checks for the snapshot and picture folders.
 */
public class PathValidator {

    /** True when the folder is missing or holds nothing. */
    public static boolean isEmpty(String dirPath) {
        String[] names = new File(dirPath).list();
        return names == null || names.length == 0;
    }

    /** Makes the folder (and its parents) when missing. */
    public static void ensureDir(String dirPath) {
        new File(dirPath).mkdirs();
    }
}
