/*
 * Carries a coupon code and an optional money amount as one request payload.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class CouponInModel extends BaseModel {
    public String couponcode;
    public float money;

    /**
     * Leaves money at its default 0.0f; use the two-argument constructor to send an amount.
     */
    public CouponInModel(String couponcode) {
        this.couponcode = couponcode;
    }

    public CouponInModel(String couponcode, float money) {
        this.couponcode = couponcode;
        this.money = money;
    }
}
