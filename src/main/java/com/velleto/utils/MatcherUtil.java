package com.velleto.utils;

import java.util.regex.Pattern;

public class MatcherUtil {
    /**
     * Chinese mobile numbers: 11 digits starting with 13 to 19.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }
}
