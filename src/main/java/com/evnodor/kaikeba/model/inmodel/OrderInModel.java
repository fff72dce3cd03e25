/*
 * Carries c_id, c_type and cp_code as string fields of one request payload, all set by the
 * constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class OrderInModel extends BaseModel {
    public String c_id;
    public String c_type;
    public String cp_code;

    public OrderInModel(String c_id, String c_type, String cp_code) {
        this.c_id = c_id;
        this.c_type = c_type;
        this.cp_code = cp_code;
    }
}
