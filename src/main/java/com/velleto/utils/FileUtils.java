package com.velleto.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * The folder edited and cropped images are written into.
     */
    public static File getTempDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/velleto/temp");
    }

    /**
     * Deletes the files in the temp folder, and creates the folder when it is missing.
     */
    public static void cleanTempFiles() {
        File dir = getTempDir();
        if (!dir.exists()) {
            dir.mkdirs();
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
