/*
 * Response for one course module: data carries its title, its description, a list of lecture
 * strings and a list of NodeInfo nodes.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.NodeInfo;

import java.util.List;

public class GetCouresModuleOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public String description;
        public List<String> lectures_mini;
        public List<NodeInfo> nodes;
        public String title;
    }
}
