package com.evnodor.kaikeba.utils;

public class RegularUtils {

    /** A mainland mobile number: 11 digits, 1 then 3-9. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
