/*
 * Carries page and pageSize paging parameters for one list request, set by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class MyCouresnModel extends BaseModel {
    public int page;
    public int pageSize;

    public MyCouresnModel(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }
}
