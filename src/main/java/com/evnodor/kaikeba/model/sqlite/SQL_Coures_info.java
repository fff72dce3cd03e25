package com.evnodor.kaikeba.model.sqlite;

import java.util.List;

/**
 * A course of finished downloads: its modules, node count, total bytes and earliest row time.
 */
public class SQL_Coures_info {
    public String name;
    public String pic;
    public int number;
    public long size;
    public long time;
    public List<SQL_Module_info> stages;
}
