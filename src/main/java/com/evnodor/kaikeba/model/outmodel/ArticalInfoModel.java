/*
 * Carries one article's details and is the type of GetArticalContentOutModel.SubModel.detail. It
 * is a plain holder of public fields with no methods and no initialisers, so each field stays null
 * or zero until assigned.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

import java.util.List;

public class ArticalInfoModel extends BaseModel{
    public int view_count_true;
    public int view_count_false;
    public String seo_description;
    public String content;
    public int reply_count;
    public int type;
    public String edit_write;
    /**
     * Times in this class are Strings, unlike the int times in Detail and VedioModel.
     */
    public String create_time;
    public String company;
    public String seo_title;
    public String title;
    public String cover_image;
    /**
     * Nothing here initialises the list, so it is null until set; check before iterating.
     */
    public List<String> tags;
    public String image_alt;
    public String copy_from;
    public String seo_keywords;
    public String sign;
    public int auther_id;
    public String classify;
    public String occupy;
    public String sending_time;
    public int like_count;
    public String introduce;
    public int favorite_count;
    public String copy_url;
    public String user_tag;
    public String nickname;
    public int id;
    public String avatar;
    public String post_type;
}
