package com.evnodor.kaikeba.view;

/**
 * Receives an edited user field: 0 logged out, 1 nickname, 2 real name, 3 phone, 4 job, 5 email,
 * 6 ID number, 7 company.
 */
public interface IUserInfoChange {
    void doSetText(String str, int type);
}
