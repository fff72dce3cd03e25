/*
 * Holds a pair of coordinates, x and y, kept as strings rather than numbers.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class LocationInModel extends BaseModel {
    public String x,y;

    public LocationInModel(String x, String y) {
        this.x = x;
        this.y = y;
    }
}
