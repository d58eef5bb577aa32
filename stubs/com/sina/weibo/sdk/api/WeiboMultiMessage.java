// Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage of the Weibo share SDK (not served): a
// message of text and an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
