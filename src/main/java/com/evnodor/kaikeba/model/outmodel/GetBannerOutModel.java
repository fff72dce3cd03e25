/*
 * Response whose data is a bare list of BannerInfo entries, with no SubModel wrapper.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BannerInfo;

import java.util.List;

public class GetBannerOutModel extends OutputBaseModel {
    public List<BannerInfo> data;
}
