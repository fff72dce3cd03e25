package com.evnodor.kaikeba.model;

/**
 * Hours and longtime are ints here but Strings in Courseinfo and MyCourseinfo.
 */
public class HomeCourseinfo extends BaseModel {

	public int courseid;// 课程id

	public String pic;// 图片链接

	public String bigPic;// 图片链接(大图)

	public String name;// 课程标题

	public int hours;// 课程学时

	public String description;// 课程描述

	public int longtime;// 课程周期

	public String category;//课程类别

	public String oneword;// 关键点

	public int period; // 培训周期

	public String  salaryRange; //薪资范围

	public int recommend;

	public String lecture;//讲师

}
