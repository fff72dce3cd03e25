/*
 * Holds one message: a reading value, id, source marker, text, link and send time.
 */
package com.evnodor.kaikeba.model;

public class MessegeInfo extends BaseModel {
	public int reading;
	public int id;

	public String fromer;// 来源标识
	public String message;
	public String url;

	public long sendtime;
}
