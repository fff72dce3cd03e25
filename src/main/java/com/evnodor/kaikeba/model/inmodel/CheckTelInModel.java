/*
 * Wraps a single username string as a request payload, set by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class CheckTelInModel extends BaseModel {
    public String username;

    public CheckTelInModel(String username) {
        this.username = username;
    }
}
