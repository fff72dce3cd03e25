/*
 * Carries feedback content and a contact string as one request payload, both set by the
 * constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class FeedBackInModel extends BaseModel {
    public String content;
    public String contact;

    public FeedBackInModel(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }
}
