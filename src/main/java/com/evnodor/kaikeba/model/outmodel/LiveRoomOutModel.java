/*
 * Read-only data of a live room: a name, an HTML description and the liveing flag, exposed only
 * through getters.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

/**
 * A live room; desc is HTML.
 */
public class LiveRoomOutModel extends BaseModel {
    private String name;
    private String desc;
    private boolean liveing;

    public boolean isLiveing() {
        return liveing;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
