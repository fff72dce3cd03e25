/*
 * Version-check response whose data holds a description, a download URL, a force flag and a
 * version string.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class CheckVersionOutModel extends OutputBaseModel {

    public SubModel data;

    /**
     * Has the same four fields as the inherited OutputBaseModel.SubModel but is a separate type,
     * and inside this class it hides that name.
     */
    public class SubModel extends BaseModel {
        public String description;
        public String downUrl;
        public boolean forceUpdate;
        public String version;
    }
}
