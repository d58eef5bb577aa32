// Stand-in for com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest of the Weibo share SDK
// (not served): a request to share a message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
