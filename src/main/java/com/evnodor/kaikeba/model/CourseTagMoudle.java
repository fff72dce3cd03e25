package com.evnodor.kaikeba.model;

/**
 * A community tag (GET /v2/community/communityNavigation); isChecked marks the one shown.
 */
public class CourseTagMoudle extends BaseModel {
    public int id;
    public String title;
    public boolean isChecked;

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
