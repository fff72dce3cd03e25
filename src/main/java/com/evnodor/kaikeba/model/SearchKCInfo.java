/*
 * Holds one course search hit, keeping New-suffixed title, description and oneword fields next to
 * the plain ones.
 */
package com.evnodor.kaikeba.model;

public class SearchKCInfo extends BaseModel {

	public int courseid;

	public String pic;

	public String title;

	public String description;

	public String oneword;

	public String coursetype;

	public String titleNew;

	public String descriptionNew;

	public String onewordNew;

}
