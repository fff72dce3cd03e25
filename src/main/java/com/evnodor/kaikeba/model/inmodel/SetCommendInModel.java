/*
 * Carries four float scores, feedback, professional, answer and result, plus free-text content as
 * one rating payload.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class SetCommendInModel extends BaseModel {
    public float feedback;
    public float professional;
    public float answer;
    public float result;
    public String content;

    /**
     * Scores are stored exactly as given; no range is enforced here.
     */
    public SetCommendInModel(float feedback, float professional, float answer, float result, String content) {
        this.feedback = feedback;
        this.professional = professional;
        this.answer = answer;
        this.result = result;
        this.content = content;
    }
}
