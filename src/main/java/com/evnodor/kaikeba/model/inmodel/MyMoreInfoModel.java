/*
 * Wraps a single integer studentId as a request payload, set by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class MyMoreInfoModel extends BaseModel {
    public int studentId;


    public MyMoreInfoModel(int studentId) {
        this.studentId = studentId;
    }
}
