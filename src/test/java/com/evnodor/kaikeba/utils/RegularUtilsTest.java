/*
 * Checks which strings isPhoneNumber takes as mobile numbers: eleven digits starting with 1,
 * nothing shorter, longer, empty, null or holding a letter.
 */
package com.evnodor.kaikeba.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegularUtilsTest {

    @Test
    public void acceptsMainlandMobileNumbersOnly() {
        assertTrue(RegularUtils.isPhoneNumber("13800000001"));
        assertTrue(RegularUtils.isPhoneNumber("19912345678"));

        assertFalse(RegularUtils.isPhoneNumber(null));
        assertFalse(RegularUtils.isPhoneNumber(""));
        assertFalse(RegularUtils.isPhoneNumber("1380000000"));
        assertFalse(RegularUtils.isPhoneNumber("138000000012"));
        // Eleven digits starting with 1 are not enough: a second digit of 2 is refused.
        assertFalse(RegularUtils.isPhoneNumber("12800000001"));
        assertFalse(RegularUtils.isPhoneNumber("23800000001"));
        assertFalse(RegularUtils.isPhoneNumber("1380000000a"));
    }
}
