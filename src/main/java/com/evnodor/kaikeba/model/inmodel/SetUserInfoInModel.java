/*
 * Builds a user-info update payload in which each constructor fills only the subset of fields it
 * takes. Which fields are populated depends solely on the constructor chosen; any field not passed
 * stays null for strings and 0 for ints. The four constructors overlap: nickname appears in two,
 * truename, sex, birthday, qq, email and city in two.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

/**
 * 修改用户信息:包括 昵称 头像 职业等信息
 */

public class SetUserInfoInModel extends BaseModel {
    public String truename, avatar, nickname, email, city, qq, birthday, basis, target;
    /**
     * Ints default to 0, so an unset sex, education, pushswitch or idtype cannot be told apart
     * from an explicit 0.
     */
    public int sex,education,pushswitch, idtype;
    public String knowSource,school,speciality,company,job,cv,idCard;

    public SetUserInfoInModel(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Sets only avatar; the int parameter keeps this signature distinct from the single-String
     * nickname constructor.
     */
    public SetUserInfoInModel(String avatar, int sex) {
        this.avatar = avatar;
    }

    /**
     * Sets eight profile fields; nickname, avatar, pushswitch, education, idtype and the school
     * and career fields keep their defaults.
     */
    public SetUserInfoInModel(String truename, int sex, String birthday, String qq, String email, String city, String target, String basis) {
        this.truename = truename;
        this.sex = sex;
        this.birthday = birthday;
        this.qq = qq;
        this.email = email;
        this.city = city;
        this.target = target;
        this.basis = basis;
    }

    /**
     * Sets every field except avatar, basis and target, which remain null.
     */
    public SetUserInfoInModel(String nickname, String truename, int sex, String birthday, String qq, String email, String city, int pushswitch, String idCard, int education, String knowSource, int idtype, String school,
                              String speciality, String company, String job, String cv) {
        this.truename = truename;
        this.sex = sex;
        this.birthday = birthday;
        this.qq = qq;
        this.email = email;
        this.city = city;
        this.nickname = nickname;
        this.pushswitch = pushswitch;
        this.idCard = idCard;
        this.education = education;
        this.knowSource = knowSource;
        this.idtype = idtype;
        this.school = school;
        this.speciality = speciality;
        this.company = company;
        this.job = job;
        this.cv = cv;

    }
}
