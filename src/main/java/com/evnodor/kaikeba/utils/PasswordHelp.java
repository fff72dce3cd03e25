package com.evnodor.kaikeba.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last login's phone and password, for filling the login form.
 */
public class PasswordHelp {
    private static final String SHARED_NAME = "PasswordHelp";

    /** [phone, password] once saved, else an empty array. */
    public static String[] readPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        String phone = sp.getString("phone", null);
        String password = sp.getString("password", null);
        if (phone == null || password == null) {
            return new String[0];
        }
        return new String[]{phone, password};
    }

    /** remember false forgets the password. */
    public static void savePassword(Context context, String phone, String password, boolean remember) {
        context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit()
                .putString("phone", phone)
                .putString("password", remember ? password : null)
                .commit();
    }
}
