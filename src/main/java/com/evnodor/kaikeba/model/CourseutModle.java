/*
 * Groups a count with two lists of course entries, Single and System, whose display fields (title,
 * pictures, price, discount, study count, teacher, community) can be reached through public fields
 * and through getter/setter pairs. Single and System are non-static inner classes, so building one
 * needs an enclosing instance, as in outer.new Single(). Inside this file the name System refers
 * to the inner class and hides java.lang.System, so calls such as System.currentTimeMillis() would
 * not compile here without the full package name.
 */
package com.evnodor.kaikeba.model;

import java.util.List;

public class CourseutModle {

	/**
	 * The count is set on its own; nothing in this class keeps it equal to the size of either
	 * list.
	 */
	private int count;
	/**
	 * The list stays null until setSingle is called; the getter returns the stored reference, so a
	 * caller who edits that list also changes this model.
	 */
	private List<Single> single;
	/**
	 * Follows the same rules as single: it is null until set, and the getter returns the stored
	 * list itself, not a copy.
	 */
	private List<System> system;

	public void setSingle(List<Single> single) {
		this.single = single;
	}

	public List<Single> getSingle() {
		return this.single;
	}

	public void setSystem(List<System> system) {
		this.system = system;
	}

	public List<System> getSystem() {
		return this.system;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return this.count;
	}

	/**
	 * Single has the same fields as System plus coursetype, so code that handles both kinds must
	 * not rely on coursetype being present on a System entry.
	 */
	public class Single {

		/**
		 * Because coursetype starts as an empty string, getCoursetype returns "" rather than null
		 * until setCoursetype assigns something else.
		 */
		public String coursetype="";

		public String getCoursetype() {
			return coursetype;
		}

		public void setCoursetype(String coursetype) {
			this.coursetype = coursetype;
		}

		public String  picApp;

		public int id;

		public String avatar;

		public boolean ifDiscount;

		public int studyNum;

		public String  pic;

		public String slogan;

		public String title;

		public String discount;

		/**
		 * Price and discount are stored as strings, so a caller must parse them before doing any
		 * arithmetic; ifDiscount is a separate flag and is not derived from the discount text.
		 */
		public String price;

		public String  communityId;

		public String  communityTitle;

		public String   oneWord;

		public String teacherName;

		public void setPicApp(String picApp){
			this.picApp=picApp;
		}

		public String getPicApp(){
			return this.picApp;
		}

		public void setTeacherName(String teacherName) {
			this.teacherName = teacherName;
		}

		public String getTeacherName() {
			return this.teacherName;
		}

		public void setCommunityTitle(String communityTitle) {
			this.communityTitle = communityTitle;
		}

		public String getCommunityTitle() {
			return this.communityTitle;
		}

		public void setStudyNum(int studyNum) {
			this.studyNum = studyNum;
		}

		public int getStudyNum() {
			return this.studyNum;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public String getDiscount() {
			return this.discount;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatar() {
			return this.avatar;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getPic() {
			return this.pic;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

		public void setOneWord(String oneWord) {
			this.oneWord = oneWord;
		}

		public String getOneWord() {
			return this.oneWord;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getPrice() {
			return this.price;
		}

		public void setIfDiscount(boolean ifDiscount) {
			this.ifDiscount = ifDiscount;
		}

		public boolean getIfDiscount() {
			return this.ifDiscount;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

		public void setCommunityId(String communityId) {
			this.communityId = communityId;
		}

		public String getCommunityId() {
			return this.communityId;
		}

		public void setSlogan(String slogan) {
			this.slogan = slogan;
		}

		public String getSlogan() {
			return this.slogan;
		}
	}

	/**
	 * System mirrors Single without coursetype, and its getters and setters simply read and write
	 * the matching public fields.
	 */
	public class System {

		public String picApp;

		public String avatar;

		public boolean ifDiscount;

		public int studyNum;

		public String  pic;

		public String  slogan;

		public String  title;

		public String  discount;

		public String  price;

		public int  id;

		public String  communityId;

		public String  communityTitle;

		public String   oneWord;

		public String teacherName;

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getPic() {
			return this.pic;
		}

		public void setPicApp(String picApp){
			this.picApp=picApp;
		}

		public String getPicApp(){
			return this.picApp;
		}

		public void setStudyNum(int studyNum) {
			this.studyNum = studyNum;
		}

		public int getStudyNum() {
			return this.studyNum;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getPrice() {
			return this.price;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public String getDiscount() {
			return this.discount;
		}

		public void setIfDiscount(boolean ifDiscount) {
			this.ifDiscount = ifDiscount;
		}

		public boolean getIfDiscount() {
			return this.ifDiscount;
		}

		public void setOneWord(String oneWord) {
			this.oneWord = oneWord;
		}

		public String getOneWord() {
			return this.oneWord;
		}

		public void setCommunityId(String communityId) {
			this.communityId = communityId;
		}

		public String getCommunityId() {
			return this.communityId;
		}

		public void setCommunityTitle(String communityTitle) {
			this.communityTitle = communityTitle;
		}

		public String getCommunityTitle() {
			return this.communityTitle;
		}

		public void setSlogan(String slogan) {
			this.slogan = slogan;
		}

		public String getSlogan() {
			return this.slogan;
		}

		public void setTeacherName(String teacherName) {
			this.teacherName = teacherName;
		}

		public String getTeacherName() {
			return this.teacherName;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatar() {
			return this.avatar;
		}
	}

}
