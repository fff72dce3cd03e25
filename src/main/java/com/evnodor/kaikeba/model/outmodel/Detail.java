/*
 * Activity details held by GetActivityContentOutModel.SubModel.detail. All fields are public with
 * no initialisers, times are ints, and tags stays null until assigned.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

import java.util.List;

public class Detail extends BaseModel{
    public int view_count_true;
    public int view_count_false;
    public String seo_description;
    public String content;
    public int reply_count;
    public int type;
    public int create_time;
    /**
     * An int, while is_signup just below is a boolean; the two are separate values and nothing
     * here keeps them consistent.
     */
    public int allowSignUp;
    public boolean is_signup;
    public String title;
    public String cover_image;
    public List<String> tags;
    public int start_time;
    public String seo_keywords;
    public String classify;
    public String place;
    public int end_time;
    public int like_count;
    public String introduce;
    public int favorite_count;
    public String city;
    public int offline_time;
    public String seo_title;
}
