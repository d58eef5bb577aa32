/*
 * Checks MatcherUtil.isPhone: three eleven-digit numbers starting with 1 pass, while null, empty
 * text, ten or twelve digits, a leading 12 or 2, a letter, a leading space, a plus prefix or
 * dashes all fail.
 */
package com.velleto.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatcherUtilTest {

    @Test
    public void acceptsElevenDigitMobileNumbersOnly() {
        for (String phone : new String[]{"13800000001", "15912345678", "19900000000"}) {
            assertTrue(phone, MatcherUtil.isPhone(phone));
        }
        for (String text : new String[]{null, "", "1380000000", "138000000012", "12800000001", "23800000001",
                "1380000000a", " 13800000001", "+8613800000001", "138-0000-0001"}) {
            assertFalse(text, MatcherUtil.isPhone(text));
        }
    }
}
