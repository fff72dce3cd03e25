/*
 * Response carrying an upload token and a key under data, both as Strings.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class QiniuTokenOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {

        public String uptoken;
        public String key;
    }
}
