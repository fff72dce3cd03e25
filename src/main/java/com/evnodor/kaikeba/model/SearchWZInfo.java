package com.evnodor.kaikeba.model;

public class SearchWZInfo extends BaseModel {

	/**
	 * An int, while start_time is a long, so the two cannot be compared without conversion.
	 */
	public int create_time; // 创建时间

	public int flag; // 标志位 发布文章的flag值为 1 , 转载文章的筛选flag 为 0

	public String cata_name; // 文章目录名

	public String catalog_id; // 文章所属目录id

	public String title;

	public String titleNew;

	public int favorite_count;

	public int view_count_false;

	public String introduce;

	public String introduceNew;

	/**
	 * Kept apart from view_count_false. Nothing here sums them.
	 */
	public int view_count_true;

	public long start_time; // 开始时间 未投放广告显示文章创建时间

	public String  sign;

	public int like_count;
	//文章图片 或头像图片地址 app投放广告使用
	public String cover_image;

	public int user_id; // 作者id

	public int id; // 文章id

	public String nickname;

	public String avatar; // 头像

	public String urlType;

}
