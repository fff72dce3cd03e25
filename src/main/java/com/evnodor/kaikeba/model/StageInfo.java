/*
 * Holds one course stage and its list of ModuleInfo entries.
 */
package com.evnodor.kaikeba.model;

import java.util.List;

public class StageInfo extends BaseModel {

	public String description;

	public int id;

	public String title;

	public int status;

	public List<ModuleInfo> subs;

}
