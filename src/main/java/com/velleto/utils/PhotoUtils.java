/*
 * Fetches a remote image as a stream, and saves a bitmap as a JPEG into the public DCIM folder.
 */
package com.velleto.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUtils {
    /**
     * Opens the image at url; an HTTP error throws.
     */
    public static InputStream getImageStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 15 seconds; closing the returned stream is
        // left to the caller.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("GET");
        return connection.getInputStream();
    }

    /**
     * Writes the bitmap as a JPEG into the phone's gallery folder (DCIM).
     */
    public static void saveFile(Bitmap bitmap, String fileName) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // An existing folder is used as is; if creating it fails, this throws before any file is
        // opened.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName)));
        try {
            // Quality 100; a file of the same name is overwritten, and the finally block closes
            // the stream even when encoding fails.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Cannot encode " + fileName);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
