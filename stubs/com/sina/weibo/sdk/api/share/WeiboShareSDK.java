// Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the Weibo share SDK (not served). It
// stands in for the Weibo app too: a request goes to an installed com.sina.weibo as an
// ACTION_SEND intent with the text and the image file (a bitmap is saved to a temp file first).
// Without that app nothing is sent and sendRequest returns false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * The app key is ignored in this stub, and registerApp returns true without registering
     * anything, unlike the Weibo SDK, which registers the key with the Weibo app before requests
     * can be sent.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                try {
                    activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                WeiboMultiMessage message = request.multiMessage;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WEIBO_PACKAGE);
                intent.setType("text/plain");
                if (message.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
                }
                try {
                    File image = imageFile(activity, message.imageObject);
                    if (image != null) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                    }
                    activity.startActivity(intent);
                } catch (IOException e) {
                    return false;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
        };
    }

    private static File imageFile(Context context, ImageObject image) throws IOException {
        if (image == null) {
            return null;
        }
        if (image.imagePath != null) {
            return new File(image.imagePath);
        }
        if (image.imageData == null) {
            return null;
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = File.createTempFile("weibo", ".jpg", dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(image.imageData);
        } finally {
            out.close();
        }
        return file;
    }
}
