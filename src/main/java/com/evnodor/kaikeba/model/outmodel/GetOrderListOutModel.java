/*
 * Response whose data is a bare list of OrderInfo entries.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.OrderInfo;

import java.util.List;

public class GetOrderListOutModel extends OutputBaseModel {
    public List<OrderInfo> data;
}
