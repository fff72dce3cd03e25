/*
 * Wraps one string id as a delete request payload.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class DeleteMessModel extends BaseModel{
    public String id ;

    public DeleteMessModel(String id) {
        this.id = id;
    }

}
