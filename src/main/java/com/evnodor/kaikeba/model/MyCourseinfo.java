/*
 * Holds a course as shown in the user's list, with its purchase state, progress, current stage and
 * summary text.
 */
package com.evnodor.kaikeba.model;

public class MyCourseinfo extends BaseModel {

	public int courseid;

	/**
	 * This is a separate field from courseid, because Java names are case-sensitive; setting one
	 * leaves the other unchanged, and the same holds for buyType and buytype.
	 */
	public int courseId;

	public String title;

	public String name;

	public String hours;

	public String longtime;

	public String salaryRange;

	public String pic;

	// 课程开通状态
	public int buytype;

	public int studylevel;

	public String progress;

	// 现在所在课程的stage
	public String className;


	public String finishDays;

	public String oneword;

	public String  recentMonth;

	public  int  buyType;
}
