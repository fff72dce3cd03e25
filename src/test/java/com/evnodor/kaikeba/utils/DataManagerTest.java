/*
 * Checks, under Robolectric with the app's context, that a fresh DataManager reports IsFrist, that
 * saving user info logs the user in, and that CleanUserInfo then ends the session but keeps the
 * account number.
 */
package com.evnodor.kaikeba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void logoutKeepsTheAccountAndDropsTheSession() {
        DataManager dm = new DataManager(RuntimeEnvironment.getApplication());
        assertTrue(dm.IsFrist());
        dm.saveUserInfo("13800000001", "小明", "7", "tok", "a.png");
        assertTrue(dm.getLoginState());
        assertEquals("tok", dm.getUser_Token());
        assertEquals("7", dm.getUser_ID());

        dm.CleanUserInfo();
        assertFalse(dm.getLoginState());
        // The cleared fields read back differently: the token as null, the user id as an empty
        // string.
        assertNull(dm.getUser_Token());
        assertEquals("", dm.getUser_ID());
        assertEquals("13800000001", dm.getAccount());
    }
}
