/*
 * Base for the model classes, which gives each of them a JSON toString.
 */
package com.evnodor.kaikeba.model;

import com.evnodor.kaikeba.utils.MapperUtil;

public class BaseModel {
	
	
	@Override
	public String toString() {
		return
		MapperUtil.TToJson(this);
	}

}
