/*
 * Response for a collection listing: data carries a total count and a list of CollectedInfo.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.CollectedInfo;

import java.util.List;

public class GetCollectedOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {

        /**
         * Stored apart from list, so nothing here ties it to list.size().
         */
        public int total;

        public List<CollectedInfo> list;

    }
}
