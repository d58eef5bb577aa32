// Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI of the Weibo share SDK (not served).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    /**
     * Hands the message to the Weibo app; false when it is not installed.
     */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
