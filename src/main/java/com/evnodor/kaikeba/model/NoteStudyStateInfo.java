/*
 * Records one study session on a node as a pair of start and end times.
 */
package com.evnodor.kaikeba.model;

public class NoteStudyStateInfo extends BaseModel {
	public int nodeid;
	public int courseid=1;
	public long start;//开始时间
	public long end;//结束时间

	/**
	 * This constructor leaves courseid at its initial value of 1.
	 */
	public NoteStudyStateInfo(int nodeid, long start, long end) {
		super();
		this.nodeid = nodeid;
		this.start = start;
		this.end = end;
	}

	/**
	 * This constructor also sets courseid, so the default of 1 is replaced.
	 */
	public NoteStudyStateInfo(int courseid,int nodeid, long start, long end) {
		super();
		this.courseid=courseid;
		this.nodeid = nodeid;
		this.start = start;
		this.end = end;
	}
}
