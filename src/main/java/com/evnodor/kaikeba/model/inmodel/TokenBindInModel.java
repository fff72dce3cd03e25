/*
 * Wraps one device token string as a request payload, set by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class TokenBindInModel extends BaseModel {
    public String deviceToken;

    public TokenBindInModel(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
