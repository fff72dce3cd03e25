/*
 * Holds a banner header's link, picture, title, slogan and background colour, plus shape and
 * coordinate strings for its kf, QQ and close areas; its toString output is JSON, inherited from
 * BaseModel.
 */
package com.evnodor.kaikeba.model;

public class BannerHeader extends BaseModel{
	
	public String url;
	
	public String pic;
	
	public String title;
	
	public String slogan;
	
	public String community_url;
	
	public String qq_custom_link;
	
	public String kf_custom_link;
	
	public String kf_coords;
	
	public String qq_coords;
	
	public String kf_shape;
	
	public String qq_shape;
	
	public String close_shape;
	
	public String close_coords;
	
	public String bgcolor;
	
	public int updated;

}
