/*
 * Response for sign-in records: data holds a list of Sign entries, a signNum count and a
 * signedToday flag.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

import java.util.List;

public class SignListOutModel extends  OutputBaseModel{
    public SubModel data;

    public class SubModel extends BaseModel{
        public List<Sign> signList;
        public int signNum;
        public boolean signedToday;

        /**
         * Unlike the other nested types here, Sign does not extend BaseModel, and as an inner
         * class of SubModel each instance needs an enclosing SubModel.
         */
        public class Sign{
            public String signDay;
        }
    }
}
