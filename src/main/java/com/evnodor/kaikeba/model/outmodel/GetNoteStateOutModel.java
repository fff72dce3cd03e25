/*
 * Response whose data holds a list of NoteStateInfo in statuss, plus the integers buytype and
 * studylevel.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.NoteStateInfo;

import java.util.List;

public class GetNoteStateOutModel extends OutputBaseModel{
    public SubModel data;

    public class SubModel extends BaseModel{
        public List<NoteStateInfo> statuss;
        public int buytype;
        public int studylevel;

    }
}
