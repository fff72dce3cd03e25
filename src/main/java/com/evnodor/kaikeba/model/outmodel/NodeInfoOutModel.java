/*
 * Response whose data is a VideoInfo object directly, with no SubModel wrapper.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.VideoInfo;

public class NodeInfoOutModel extends OutputBaseModel {
    public VideoInfo data;
}
