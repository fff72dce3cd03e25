/*
 * Defines the kaikeba.db SQLite database, which has one downloadlist table of downloaded videos,
 * and public static fields that hold its column names.
 */
package com.evnodor.kaikeba.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHepler extends SQLiteOpenHelper {
    private static final String DATEBASENAME="kaikeba.db" ;
    /**
     * Each value equals its column name in onCreate; the time and islook columns have no constant.
     */
    public static String name="name";
    public static String pic="pic";
    public static String id="id";
    public static String title="title";
    public static String subid="subid";
    public static String subtitle="subtitle";
    public static String nodetitle="nodetitle";
    public static String vid="vid";
    public static String duration="duration";
    public static String percent="percent";
    public static String filesize="filesize";
    public static String downloadstate="downloadstate";
    public static String bitrate="bitrate";

    /**
     * The schema version comes from the caller; onUpgrade does nothing, so a higher version leaves
     * the table unchanged.
     */
    public DBOpenHepler( Context context, int version) {
        super(context, DATEBASENAME, null, version);
    }

    public DBOpenHepler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 当数据库创建时的回调
     *
     * @param db : 数据库实例
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The composite key lets the same vid be stored once for each pair of subid and bitrate.
        // New rows start with percent, downloadstate and islook at 0.
        String sql="create table if not exists downloadlist (name varchar(512),pic varchar(512),id int," +
                "title varchar(256),subid int,subtitle varchar(256),nodetitle varchar(256),vid varchar(20)," +
                "duration varchar(20),filesize int,bitrate int,time long,percent int default 0,downloadstate int default 0,"+
                "islook int default 0"+
                ",primary key (vid,subid,bitrate))";
        db.execSQL(sql);
    }

    /**
     * 当数据库升级时的回调
     *
     * @param db         : 数据库实例
     * @param oldVersion ：原先的版本号
     * @param newVersion : 新的版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
