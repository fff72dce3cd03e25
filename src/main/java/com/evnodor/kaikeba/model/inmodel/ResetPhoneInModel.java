/*
 * Carries newphone together with oldcode and newcode strings as one request payload, all three set
 * by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class ResetPhoneInModel extends BaseModel {
    public String newphone;
    public String oldcode;
    public String newcode;

    public ResetPhoneInModel(String newphone, String oldcode, String newcode) {
        this.newphone = newphone;
        this.oldcode = oldcode;
        this.newcode = newcode;
    }
}
