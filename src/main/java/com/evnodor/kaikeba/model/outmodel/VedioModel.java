/*
 * Video item details held by GetAudeoContentOutModel.SubModel.detail, with speaker fields and int
 * times. No field is initialised, so tags stays null until assigned.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

import java.util.List;

public class VedioModel extends BaseModel{
    public String speaker_avatar;
    public int view_count_true;
    public int view_count_false;
    public String seo_description;
    public String content;
    public String speaker;
    public int reply_count;
    public int type;
    /**
     * create_time, end_time and offline_time are ints, unlike the String times in
     * ArticalInfoModel.
     */
    public int create_time;
    public String speaker_job;
    public String title;
    public boolean is_signup;
    public String cover_image;
    public List<String> tags;
    public String seo_keywords;
    public String classify;
    public int end_time;
    public int like_count;
    public String introduce;
    public int favorite_count;
    public int offline_time;
    public String seo_title;
}
