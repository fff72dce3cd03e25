/*
 * Holds a banner's picture, link and updated value, printed as JSON.
 */
package com.evnodor.kaikeba.model;

public class BannerInfo extends BaseModel {
	
	public  String  pic;
	
	public  String url;
	
	public  long updated;

}
