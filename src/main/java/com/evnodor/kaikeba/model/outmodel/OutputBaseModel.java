/*
 * Declares the error_code, error_msg and force_update fields that the response classes here
 * inherit by extending it.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

//所有输出model的父类
public class OutputBaseModel extends BaseModel {

    public int error_code;
    public String error_msg;
    public SubModel force_update;

    /**
     * Subclasses declare their own SubModel, which hides this one by name inside them.
     * force_update therefore keeps this type, while their data fields use their own.
     */
    public class SubModel extends BaseModel {

        public boolean forceUpdate;
        public String downUrl;
        public String version;
        public String description;
    }
}
