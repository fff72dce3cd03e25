/*
 * Carries truename, qq, target and basis for a sign-up request; the same four strings also appear
 * in one SetUserInfoInModel constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class SignUpInModel extends BaseModel {
    public String truename;
    public String qq;
    public String target;
    public String basis;

    public SignUpInModel(String truename, String qq, String target, String basis) {
        this.truename = truename;
        this.qq = qq;
        this.target = target;
        this.basis = basis;
    }
}
