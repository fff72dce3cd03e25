package com.evnodor.kaikeba.model.sqlite;

/**
 * A finished download of one node; islook 1 once watched.
 */
public class SQL_Node_info {
    public String vid;
    public String duration;
    public String nodetitle;
    public int bitrate;
    public int id;
    public int filesize;
    public int percent;
    public int subid;
    public int islook;
    public boolean isCheck;
}
