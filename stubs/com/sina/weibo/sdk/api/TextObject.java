// Stand-in for com.sina.weibo.sdk.api.TextObject of the Weibo share SDK (not served): the text of
// a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
