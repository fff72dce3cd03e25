/*
 * Carries an integer search type, a search word and page and pageSize paging values.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class SearchInModel extends BaseModel {
    public int type, page, pageSize;

    /**
     * username is declared but the constructor never sets it, so it stays null.
     */
    public String username, word;

    public SearchInModel(int type, String word, int page, int pageSize) {
        this.type = type;
        this.word = word;
        this.page = page;
        this.pageSize = pageSize;
    }
}
