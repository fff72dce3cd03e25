/*
 * Response whose data is a bare list of BannerHeader entries, with no SubModel wrapper.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BannerHeader;

import java.util.List;

public class GetBannerHeadOutModel extends OutputBaseModel{
    public List<BannerHeader> data;
}
