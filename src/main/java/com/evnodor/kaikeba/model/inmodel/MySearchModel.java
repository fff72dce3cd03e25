/*
 * Carries a search word, a type string and a page size; unlike the other paging payloads it has no
 * page number.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class MySearchModel extends BaseModel {
    public int pageSize;
    public String word,type;

    public MySearchModel(String word, String type, int pageSize) {
        this.pageSize = pageSize;
        this.word = word;
        this.type = type;
    }
}
