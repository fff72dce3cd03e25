/*
 * Describes one course resource by name, URL and numeric type.
 */
package com.evnodor.kaikeba.model;

public class CouresResourceInfo extends BaseModel {

	public String name;

	public String url;

	public int type;

}
