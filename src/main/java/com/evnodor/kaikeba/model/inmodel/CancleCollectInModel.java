/*
 * Carries an item id and an item type as one request payload, both set by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class CancleCollectInModel extends BaseModel {
    public int itemId;
    public int itemType;

    public CancleCollectInModel(int itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }
}
