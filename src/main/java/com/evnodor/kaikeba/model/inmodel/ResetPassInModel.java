/*
 * Pairs a verification string with a password, with the same field layout as ChangePassInModel.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class ResetPassInModel extends BaseModel {
    public String verify;
    public String password;

    public ResetPassInModel(String verify, String password) {
        this.verify = verify;
        this.password = password;
    }
}
