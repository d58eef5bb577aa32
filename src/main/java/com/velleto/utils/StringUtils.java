package com.velleto.utils;

public class StringUtils {
    /**
     * Strips the HTML tags and decodes the common entities, for showing HTML as plain text.
     */
    public static String removeHtmlTag(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&");
    }
}
