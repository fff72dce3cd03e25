/*
 * Holds one order's name, id, course picture and price, its type bits, its order and installment
 * amounts, and an isCheck flag.
 */
package com.evnodor.kaikeba.model;

public class OrderInfo extends BaseModel {
	public String o_name;

	public String o_id;

	public String c_pic;

	public String c_price;

	public boolean isCheck = false;

	// 类型选择公式
	// （1<<0）{1}{0}--套餐支付方式支持首付
	// （1<<1）{2}{1}--有无优惠卷 1为有（新订单中必须由该优惠卷）
	// 如果该字段值为0则c_price为实际购买金额
	public int o_type;

	public float o_price;

	public int c_id; // 课程id
	
	public float cp_price; //分期付款
}
