package com.velnedor.commonutils.file;

import java.io.File;

/**
 * File system helpers.
 */
public class FileUtils {

    /**
     * Creates the folder and its missing parents. Returns true when the folder exists afterwards.
     */
    public static boolean createFolder(String folderPath) {
        if (folderPath == null || folderPath.length() == 0) {
            return false;
        }
        File folder = new File(folderPath);
        if (folder.isDirectory()) {
            return true;
        }
        return folder.mkdirs() || folder.isDirectory();
    }

}
