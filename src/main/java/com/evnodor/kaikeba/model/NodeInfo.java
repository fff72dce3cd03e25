/*
 * Holds one lesson node's title, id, video id, size and duration, along with its study, download,
 * playback and selection state.
 */
package com.evnodor.kaikeba.model;

public class NodeInfo extends BaseModel {

	public int nodeid;

	/**
	 * free is a long here, while ModuleInfo.free is an int.
	 */
	public long free;

	public String title;

	public int state;// 学习状态 1为完成，0为未完成

	public int index;

	public String type;

	public int status = 0;// 1为下载完成 0为未下载

	public int filesize;

	public String vid;

	public String duration;

	public boolean isPlay = false;

	public boolean isCheck = false;

	public boolean isDownLoadFinish = false;

	public int position = 0;

	public int nodeStatus = 0;// 0为非正常播放完成 1为正常播放完成
}
