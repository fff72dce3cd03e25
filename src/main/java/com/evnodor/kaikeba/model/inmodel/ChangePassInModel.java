/*
 * Pairs a verification string with a new password as one request payload; both public fields are
 * set once by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class ChangePassInModel extends BaseModel {
    public String verify;
    public String password;
    public ChangePassInModel(String verify, String password) {
        this.verify = verify;
        this.password = password;
    }
}
