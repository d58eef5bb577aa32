/*
 * Sends API calls and image uploads over HttpURLConnection and hands their replies back on the
 * main thread. An instance holds one Request, built by the constructor and addParam, which
 * getBusiness serialises to JSON and queues; upload is static and posts raw file bytes. Both paths
 * run on one shared worker thread and meet in post, which checks the HTTP status, parses the reply
 * into a Response and routes it to onSuccess or onFailure; deliverFailure reports exceptions the
 * same way.
 */
package com.velleto.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.velleto.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One call to the API server: {"head": {"method"}, "body": {"params", "page"}} posted as JSON.
 * The reply's head.code 0 is success; anything else is a refusal with head.message.
 */
public class RequestUtil {
    /**
     * Milliseconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 15000;
    /**
     * The long side an image is brought down to before upload.
     */
    private static final int UPLOAD_MAX_SIDE = 1500;

    /**
     * LONG_OR_DOUBLE makes numbers inside untyped values, such as the maps in Response.body.data,
     * come back as Long when whole and Double otherwise.
     */
    private static final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /**
     * Calls and uploads run one after another on this thread, so their answers arrive in the
     * order the calls were made.
     */
    private static final Executor worker = Executors.newSingleThreadExecutor();

    public Request request;

    public interface ResponseCallback {
        void onSuccess(Response response);

        /**
         * Gets either the reply's head.message (or "code N" when it has none) for a refusal, or
         * the Exception that stopped the call.
         */
        void onFailure(Object error);
    }

    public static class Request {
        public Head head = new Head();
        public Body body = new Body();
    }

    public static class Head {
        public String method;
    }

    public static class Body {
        public Map<String, Object> params = new LinkedHashMap<String, Object>();
        /**
         * Set to null for calls that are not paged; it is then left out.
         */
        public Page page = new Page();
    }

    public static class Page {
        /**
         * Defaults sent with every paged call unless changed: page 0 with 10 rows.
         */
        public int gotoPage = 0;
        public int pageSize = 10;
    }

    public RequestUtil(String method) {
        request = new Request();
        request.head.method = method;
    }

    /**
     * Keys keep insertion order in the JSON; a repeated key replaces the earlier value.
     */
    public void addParam(String key, Object value) {
        request.body.params.put(key, value);
    }

    public void getBusiness(Context context, final ResponseCallback callback) {
        final String address = serverAddress(context);
        // The handler is bound to the main looper whichever thread calls this, so callbacks always
        // run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The request is serialised now, on the caller's thread, so params added after this call
        // do not reach this request.
        final byte[] body = gson.toJson(request).getBytes(Charset.forName("UTF-8"));
        worker.execute(new Runnable() {
            @Override
            public void run() {
                post(address, "application/json; charset=utf-8", body, handler, callback);
            }
        });
    }

    /**
     * Uploads an image; the reply's data[0] is the stored image's path. With compress the image
     * is first scaled down and re-encoded as JPEG into the temp folder.
     */
    public static void upload(Context context, final String userId, final File file, final boolean compress,
                              final ResponseCallback callback) {
        final String address = serverAddress(context);
        final Handler handler = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    File source = compress ? compressImage(file) : file;
                    body = readFile(source);
                } catch (final Exception e) {
                    deliverFailure(handler, callback, e);
                    return;
                }
                String url;
                try {
                    // A null userId is sent as an empty value; the value is percent-encoded as
                    // UTF-8.
                    url = address + "/upload?userId=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8");
                } catch (IOException e) {
                    deliverFailure(handler, callback, e);
                    return;
                }
                post(url, "image/jpeg", body, handler, callback);
            }
        });
    }

    private static String serverAddress(Context context) {
        // The setting lives in res/values/settings.xml; the committed R class has no field for it.
        int id = context.getResources().getIdentifier("server_address", "string", context.getPackageName());
        return context.getString(id);
    }

    private static void post(String address, String contentType, byte[] body, Handler handler,
                             final ResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends the known body size as Content-Length instead of
            // buffering the body.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, becomes a failure carrying an
            // IOException.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + address);
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            final Response response;
            try {
                response = gson.fromJson(reader, Response.class);
            } finally {
                reader.close();
            }
            // A blank body makes Gson return null, and a reply without head cannot be judged, so
            // both count as failures.
            if (response == null || response.head == null) {
                throw new IOException("Empty reply from " + address);
            }
            if (response.body != null) {
                // Copies body.page to the top level so callers can read response.page.
                response.page = response.body.page;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only code 0 counts as success; code 3 with no message, for example, reaches
                    // onFailure as "code 3".
                    if (response.head.code == 0) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(response.head.message != null ? response.head.message
                                : "code " + response.head.code);
                    }
                }
            });
        } catch (Exception e) {
            // Connection, status, parse and timeout errors all arrive here and reach onFailure as
            // the Exception itself.
            deliverFailure(handler, callback, e);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    private static void deliverFailure(Handler handler, final ResponseCallback callback, final Object error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Decodes the image with an inSampleSize that brings its long side to at most 1500 px and
     * writes it as JPEG 90 into the temp folder.
     */
    private static File compressImage(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size until the long side fits: a 4000 x 3000 photo tries 4000, then
        // 2000 (still over 1500), then 1000, so it decodes at sample size 4, about 1000 x 750.
        while (longSide / sampleSize > UPLOAD_MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A file that is not a decodable image yields null here and fails the upload.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }
        File dir = FileUtils.getTempDir();
        dir.mkdirs();
        File out = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } finally {
            stream.close();
        }
        bitmap.recycle();
        return out;
    }

    /**
     * Reads the whole file into memory in 8 KB chunks; the stream is closed even if a read fails.
     */
    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
