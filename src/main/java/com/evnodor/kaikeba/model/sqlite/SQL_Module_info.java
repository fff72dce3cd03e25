package com.evnodor.kaikeba.model.sqlite;

import java.util.List;

/**
 * A module of finished downloads: subtitle is the module's title, title its stage's.
 */
public class SQL_Module_info {
    public int subid;
    public String subtitle;
    public String title;
    public List<SQL_Node_info> nodes;
}
