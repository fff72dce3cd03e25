/*
 * Describes one learning module: its display text, type and status, its ids, section and time
 * progress counters, and an assessment status p_status that runs from -1 to 3.
 */
package com.evnodor.kaikeba.model;

public class ModuleInfo extends BaseModel {
	public String pic;
	public String title;
	public String description;
	public int type;// 模块类型
	/**
	 * A new instance starts with status 1 rather than the int default of 0.
	 */
	public int status = 1;// 模块当前状态
	public int subid;// 模块id
	public int p_score;
	public int nodeid;
	public int isRedo;
	public int e_total;// 总小节
	public int e_actual;// 学习完成
	public int v_total;
	public int v_actual;// 学习时长
	public int hasJob;
	public int p_status;// 模块的考核状态：-1：未上传，0：待补交，1，待审核，2，已批改，3，已批阅

	public int practiseid;

	public int free;



}
