package com.evnodor.kaikeba.model;

/**
 * Both flags start at 0, meaning not playing and not ready.
 */
public class NoteStateInfo extends BaseModel {
	public int iscurr;// (0为未播放 1为播放中)
	public int status;// 节的状态 (0为未准备好 1为已学习)
	public int nodeid;
}
