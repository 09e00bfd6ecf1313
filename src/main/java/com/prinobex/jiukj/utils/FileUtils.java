/*
 * Static file helpers for human-readable size text, directory creation and recursive emptying of a
 * directory.
 */
package com.prinobex.jiukj.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    public static String formatFileSize(long size) {
        // The pattern "#.00" always prints two decimals: 512 gives "512.00B", and 1536 gives 1536
        // / 1024 = 1.5, printed "1.50KB". Zero is special-cased to "0B"; a negative size falls
        // into the byte branch.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * True only when the path was missing and mkdirs created it; an existing file or directory, a
     * failed mkdirs or an exception all give false.
     */
    public static boolean createDirectory(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            try {
                return file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // Recursing first empties a subdirectory before its own delete; on a plain file listFiles
        // returns null and the recursion stops. Failed deletes are ignored.
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

}
