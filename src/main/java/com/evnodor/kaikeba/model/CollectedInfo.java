/*
 * Carries one collected item: its like, view, reply and favourite counters, its text and cover
 * image, its author details, timestamps kept as strings, and a boolean isCheck.
 */
package com.evnodor.kaikeba.model;

public class CollectedInfo extends BaseModel{

	public int id;

	public int  like_count;

	public int view_count_true = 0;

	public int view_count_false;

	public int reply_count;

	public String  introduce;

	public int cid;

	public String  cover_image;

	public String  title;

	public int type;

	public String create_time;

	public String classify;

	public int  auther_id;
	
	public String  sending_time;

	public String   auth_name;

	public String auth_avatar;

	public int  favorite_count;

	public int  user_id;

	public int flag;
	
	public String   urlType;
	
	public boolean  isCheck;
}
