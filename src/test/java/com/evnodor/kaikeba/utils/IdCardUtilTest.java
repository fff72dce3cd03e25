/*
 * Checks that isRealIDCard accepts 18-character ids ending in their check character, with X in
 * either case, and rejects null, 17 or 19 characters, and a letter among the digits.
 */
package com.evnodor.kaikeba.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilTest {

    @Test
    public void acceptsEighteenCharactersWithTheirCheckCharacter() {
        assertTrue(IdCardUtil.isRealIDCard("440304199001011233"));
        assertTrue(IdCardUtil.isRealIDCard("11010519491231002X"));
        assertTrue(IdCardUtil.isRealIDCard("11010519491231002x"));

        assertFalse(IdCardUtil.isRealIDCard(null));
        // Differs from the first accepted id only in its last character.
        assertFalse(IdCardUtil.isRealIDCard("440304199001011234"));
        assertFalse(IdCardUtil.isRealIDCard("110105194912310021"));
        assertFalse(IdCardUtil.isRealIDCard("44030419900101123"));
        assertFalse(IdCardUtil.isRealIDCard("4403041990010112333"));
        assertFalse(IdCardUtil.isRealIDCard("44030419900101A233"));
    }
}
