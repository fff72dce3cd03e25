/*
 * Wraps a list of NoteStudyStateInfo entries as the times field of one request payload.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.NoteStudyStateInfo;

import java.util.List;

public class SetStudyStateInModel extends BaseModel {
    public List<NoteStudyStateInfo> times;

    /**
     * Stores the given list reference itself, so later changes to that list show up in this
     * payload.
     */
    public SetStudyStateInModel( List<NoteStudyStateInfo> times) {
        this.times = times;
    }

}
