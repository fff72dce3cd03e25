/*
 * Wraps a single o_id string as a request payload.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class PayInModel extends BaseModel{
    public String o_id;

    public PayInModel(String o_id) {
        this.o_id = o_id;
    }
}
