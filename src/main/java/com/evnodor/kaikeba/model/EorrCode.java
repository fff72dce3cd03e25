/*
 * Turns numeric server error codes into user-facing Chinese messages, and gives a generic retry
 * message for any code not in the table.
 */
package com.evnodor.kaikeba.model;

import com.evnodor.kaikeba.utils.StringTools;

import java.util.HashMap;

public class EorrCode extends BaseModel {

	/**
	 * The keys are decimal strings, so an int code has to be converted before lookup; the
	 * double-brace initializer fills the map once when the class loads.
	 */
	private static HashMap<String, String> error_code = new HashMap<String, String>() {
		{
			put("51001", "账号已存在");
			put("51002", "账号无效");
			put("51003", "密码太简单");
			put("51004", "验证失败");
			put("51005", "账号不存在");
			put("51006", "账号或密码错误");
			put("51007", "登陆错误太多");
			put("51008", "再次验证失败");
			put("51009", "验证码发送失败");
			put("51010", "重复请求");
			put("52000", "课程未上线");
			put("54004", "仅保就业支持首付");
			put("54005", "已购买高级别服务");
			put("54006", "优惠码无效或过期");
			put("54007", "优惠金额太大");
			put("54001", "优惠码无效");
			put("54002", "优惠码已使用");
			put("54003", "优惠码过期");
			put("54011","订单已支付");
			put("54010","订单已取消");
			put("54008","订单不存在");
			put("54009","无权操作此订单");
		}
	};

	public static String getEorrCode(int code) {
		// Concatenating with "" turns 51006 into "51006", which finds its entry; an unknown code
		// such as 50000 finds no entry, and when StringTools.isEmpty judges the result empty the
		// generic message is returned instead.
		String erroInfo = error_code.get(code + "");
		if (StringTools.isEmpty(erroInfo)) {
			return "请求失败，请等会再来~";
		} else {
			return erroInfo;
		}
	}

}
