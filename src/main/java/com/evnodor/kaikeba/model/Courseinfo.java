/*
 * Holds summary details for one course.
 */
package com.evnodor.kaikeba.model;

public class Courseinfo extends BaseModel {

	public int courseid;

	public String pic;

	public String name;

	public String hours;

	public String longtime;

	public String salaryRange;

	public int buytype;

	public int studylevel;

	/**
	 * Sets only the id, name, picture and buytype; hours, longtime, salaryRange and studylevel
	 * keep their defaults (null or 0).
	 */
	public Courseinfo(int c_id, String name, String imgurl, int status) {
		this.courseid = c_id;
		pic = imgurl;
		this.name = name;
		this.buytype = status;
	}

}
