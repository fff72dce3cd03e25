/*
 * Wraps a payment response: the inherited status fields plus one string, param, under data.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class AliyPayOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public String param;
    }
}
