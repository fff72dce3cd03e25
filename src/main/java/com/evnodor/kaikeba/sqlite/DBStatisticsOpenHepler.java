/*
 * Counts app usage events in a local SQLite database and posts the totals to a server once they
 * pass a threshold. addStatistic queues each event on a single-thread pool. There getInfo reads
 * the stored row for the event's key, and then update writes the merged counts or add inserts a
 * new row. getAll then reads every table into one StatTotalInModel with a running total. When that
 * total passes 100 and no upload is pending, the snapshot is posted, and an accepted reply queues
 * deleteAll to subtract exactly what was sent; getTableName ties each of the eleven type codes to
 * one of the five tables.
 */
package com.evnodor.kaikeba.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.inmodel.statistics.ConsultClicksInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.DetailVisitsInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.MainClicksInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.SectionVisitsInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.StatTotalInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Local store for usage statistics. Each event type (1..11, the TYPE_ constants) maps to one of
 * five tables, and the type is part of each table's primary key, so one table holds the rows of
 * several types side by side. Counts build up here until addStatistic posts them and, on an
 * accepted reply, takes the sent counts off.
 */
public class DBStatisticsOpenHepler extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper. The five table names below are matched as switch
     * labels against getTableName's result, so each must equal the name used in the matching
     * create statement in onCreate.
     */
    private static final String DATEBASENAME = "meihaoxueyuan_Statistics.db";
    private static final String TABLE_NAME_Main_Click = "main_clicks";
    private static final String TABLE_NAME_Detail_Visits = "detail_visits";
    private static final String TABLE_NAME_Section_Visits = "section_visits";
    private static final String TABLE_NAME_Main_Visits = "main_visits";
    private static final String TABLE_NAME_Consult_Clicks = "consult_clicks";
    /**
     * First of the type codes. deleteAll adds 0, 1 or 2 to it to reach the three main_clicks
     * types, so types 1, 2 and 3 must stay consecutive and in the order detail, main, learn.
     */
    public static final int TYPE_1_detail_clicks_g = 1;

    /**
     * Schema version passed to SQLiteOpenHelper. onUpgrade is empty, so raising this value would
     * open an existing database with its tables unchanged.
     */
    public static int Verson = 1;

    /**
     * Static, with a single thread, so every addStatistic call from every instance, and the
     * deleteAll of an accepted upload, runs one at a time in submission order. The read-then-write
     * in getInfo and update/add relies on this, because two events for the same key could
     * otherwise both find no row and both insert.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(1);
    /**
     * Guards every database method. Each method opens the database, does its work and closes it
     * while holding this lock, so a call from another thread cannot interleave with the pool
     * thread.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Used by addStatistic to post the totals; only the one-argument constructor sets it.
     */
    private MyVolley myVolley;
    /**
     * Supplies the user token sent with each upload.
     */
    private DataManager dataManager;
    /**
     * Set while a POST is in flight so that events arriving meanwhile do not start a second upload
     * of the same rows. Static, since each screen records through an instance of its own. The
     * response listener and the error listener both reset it.
     */
    private static boolean isSubmit = false;

    /**
     * Constructor used for recording: it opens the fixed statistics file at the current version
     * and fetches the shared network and data helpers that the upload path needs.
     */
    public DBStatisticsOpenHepler(Context context) {
        super(context, DATEBASENAME, null, Verson);
        myVolley = MyVolley.getInstance(context);
        dataManager = DataManager.getInstance(context);
    }

    /**
     * Passes its arguments straight to SQLiteOpenHelper; myVolley and dataManager are not set by
     * this constructor.
     */
    public DBStatisticsOpenHepler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created; "if not exists" lets
     * each statement run without error if the table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // One row per type, statdate and courseid, holding three separate click counters. Types 1,
        // 2 and 3 share this table and are told apart only by the type column.
        sqLiteDatabase.execSQL("create table if not exists main_clicks (" +
                "type int," +
                "statdate varchar(512)," +
                "courseid int," +
                "consult_clicks int," +
                "signup_clicks int," +
                "pay_clicks int," +
                "primary key (type,statdate,courseid))");

        // One count per type, statdate and courseid; only type 4 maps here.
        sqLiteDatabase.execSQL("create table if not exists detail_visits (" +
                "type int," +
                "statdate varchar(512)," +
                "courseid int," +
                "count int," +
                "primary key (type,statdate,courseid))");

        // Keyed by course and section rather than by statdate, so visits to a section add up in
        // one row until an upload takes them off; only type 5 maps here.
        sqLiteDatabase.execSQL("create table if not exists section_visits (" +
                "type int," +
                "courseid int," +
                "sectionid int," +
                "visit int," +
                "primary key (type,courseid,sectionid))");

        // Shared by types 6 to 10. Each row keeps a visit count and the visit_latest value of the
        // last event written for that course.
        sqLiteDatabase.execSQL("create table if not exists main_visits (" +
                "type int," +
                "courseid int," +
                "visit int," +
                "visit_latest long," +
                "primary key (type,courseid))");

        // Type 11 only; the same shape as main_visits, with click counters instead of visits.
        sqLiteDatabase.execSQL("create table if not exists consult_clicks (" +
                "type int," +
                "courseid int," +
                "click int," +
                "click_latest long," +
                "primary key (type,courseid))");
    }

    /**
     * Inserts the event as a new row; addStatistic calls it when getInfo found no row for the key,
     * so the stored counts start at whatever the event carries. A model of the wrong class for the
     * type throws ClassCastException, which the inner catch swallows, and no row is written.
     */
    private void add(int type, BaseModel baseInfoModel) {
        if (baseInfoModel == null) {
            return;
        }
        try {
            // Taken inside the try so that the finally unlocks on every path, including a failure
            // of getWritableDatabase, which the outer catch absorbs.
            lock.lock();
            // An unknown type yields an empty name, which matches no case below, so nothing is
            // inserted.
            String table_name = getTableName(type);
            SQLiteDatabase exec_db = this.getWritableDatabase();
            try {
                // Selects the insert by table; each case casts to the model class that the table's
                // columns are read from.
                switch (table_name) {
                    case TABLE_NAME_Main_Click:
                        MainClicksInfo main_m = (MainClicksInfo) baseInfoModel;
                        exec_db.execSQL(
                                "insert into main_clicks(type,statdate,courseid,consult_clicks,signup_clicks,pay_clicks) values(?,?,?,?,?,?)",
                                new Object[]{type, main_m.statdate, main_m.courseid, main_m.consult_clicks, main_m.signup_clicks, main_m.pay_clicks});
                        break;
                    case TABLE_NAME_Detail_Visits:
                        DetailVisitsInfo detail_m = (DetailVisitsInfo) baseInfoModel;
                        exec_db.execSQL(
                                "insert into detail_visits(type,statdate,courseid,count) values(?,?,?,?)",
                                new Object[]{type, detail_m.statdate, detail_m.courseid, detail_m.count});
                        break;
                    case TABLE_NAME_Section_Visits:
                        SectionVisitsInfo section_m = (SectionVisitsInfo) baseInfoModel;
                        exec_db.execSQL(
                                "insert into section_visits(type,courseid,sectionid,visit) values(?,?,?,?)",
                                new Object[]{type, section_m.courseid, section_m.sectionid, section_m.visit});
                        break;
                    case TABLE_NAME_Main_Visits:
                        MainVisitsInfo main_v_m = (MainVisitsInfo) baseInfoModel;
                        exec_db.execSQL(
                                "insert into main_visits(type,courseid,visit,visit_latest) values(?,?,?,?)",
                                new Object[]{type, main_v_m.courseid, main_v_m.visit, main_v_m.visit_latest});
                        break;
                    case TABLE_NAME_Consult_Clicks:
                        ConsultClicksInfo consult_c_m = (ConsultClicksInfo) baseInfoModel;
                        exec_db.execSQL(
                                "insert into consult_clicks(type,courseid,click,click_latest) values(?,?,?,?)",
                                new Object[]{type, consult_c_m.courseid, consult_c_m.click, consult_c_m.click_latest});
                        break;
                }
            } catch (Exception e) {
            } finally {
                // Each call opens and closes the database itself, so no handle outlives the lock.
                exec_db.close();
            }
        } catch (Exception e) {

        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads every stored row of all eleven types into one StatTotalInModel and sums all their
     * counters into total. addStatistic compares that total with its threshold and sends the same
     * object as the upload body.
     */
    public StatTotalInModel getAll() {
        StatTotalInModel in_model = new StatTotalInModel();
        // All eleven lists are created before any query. If the database cannot be read, the
        // caller still gets empty lists and a total of 0, which never starts an upload.
        in_model.detail_clicks_g = new ArrayList<>();
        in_model.main_clicks_g = new ArrayList<>();
        in_model.learn_clicks_g = new ArrayList<>();
        in_model.detail_visits_g = new ArrayList<>();
        in_model.section_visits_g = new ArrayList<>();
        in_model.detail_visits_u = new ArrayList<>();
        in_model.main_visits_u = new ArrayList<>();
        in_model.learn_visits_u = new ArrayList<>();
        in_model.signup_visits_u = new ArrayList<>();
        in_model.pay_visits_u = new ArrayList<>();
        in_model.consult_clicks_u = new ArrayList<>();
        try {
            lock.lock();
            SQLiteDatabase exec_db = this.getWritableDatabase();
            try {
                // The position of each query in this list is what the switch below relies on:
                // index i holds the rows of type i+1. For example, index 0 fills detail_clicks_g
                // from type 1 and index 10 fills consult_clicks_u from type 11, so moving an entry
                // sends its rows into another list.
                List<String> select_list = new ArrayList<>();
                //clicks
                select_list.add("select statdate,courseid,consult_clicks,signup_clicks,pay_clicks from main_clicks where type=1");
                select_list.add("select statdate,courseid,consult_clicks,signup_clicks,pay_clicks from main_clicks where type=2");
                select_list.add("select statdate,courseid,consult_clicks,signup_clicks,pay_clicks from main_clicks where type=3");
                //visits
                select_list.add("select statdate,courseid,count from detail_visits where type=4");
                select_list.add("select courseid,sectionid,visit from section_visits where type=5");
                select_list.add("select courseid,visit,visit_latest from main_visits where type=6");
                select_list.add("select courseid,visit,visit_latest from main_visits where type=7");
                select_list.add("select courseid,visit,visit_latest from main_visits where type=8");
                select_list.add("select courseid,visit,visit_latest from main_visits where type=9");
                select_list.add("select courseid,visit,visit_latest from main_visits where type=10");
                select_list.add("select courseid,click,click_latest from consult_clicks where type=11");


                Cursor cursor = null;
                try {
                    // The queries run one after another on the same handle, and each row is copied
                    // into a new model object before the next row is read.
                    for (int i = 0; i < select_list.size(); i++) {
                        cursor = exec_db.rawQuery(select_list.get(i), null);
                        while (cursor.moveToNext()) {
                            switch (i) {
                                case 0:
                                    String statdate = cursor.getString(cursor.getColumnIndex("statdate"));
                                    int courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    int consult_clicks = cursor.getInt(cursor.getColumnIndex("consult_clicks"));
                                    int signup_clicks = cursor.getInt(cursor.getColumnIndex("signup_clicks"));
                                    int pay_clicks = cursor.getInt(cursor.getColumnIndex("pay_clicks"));
                                    // All three click counters of a row count toward the total; a
                                    // row with 2 consult, 1 signup and 0 pay clicks adds 3.
                                    in_model.total += consult_clicks + signup_clicks + pay_clicks;
                                    in_model.detail_clicks_g.add(
                                            new MainClicksInfo(
                                                    statdate, courseid, consult_clicks, signup_clicks, pay_clicks));
                                    break;
                                case 1:
                                    statdate = cursor.getString(cursor.getColumnIndex("statdate"));
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    consult_clicks = cursor.getInt(cursor.getColumnIndex("consult_clicks"));
                                    signup_clicks = cursor.getInt(cursor.getColumnIndex("signup_clicks"));
                                    pay_clicks = cursor.getInt(cursor.getColumnIndex("pay_clicks"));
                                    in_model.total += consult_clicks + signup_clicks + pay_clicks;
                                    in_model.main_clicks_g.add(
                                            new MainClicksInfo(
                                                    statdate, courseid, consult_clicks, signup_clicks, pay_clicks));
                                    break;
                                case 2:
                                    statdate = cursor.getString(cursor.getColumnIndex("statdate"));
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    consult_clicks = cursor.getInt(cursor.getColumnIndex("consult_clicks"));
                                    signup_clicks = cursor.getInt(cursor.getColumnIndex("signup_clicks"));
                                    pay_clicks = cursor.getInt(cursor.getColumnIndex("pay_clicks"));
                                    in_model.total += consult_clicks + signup_clicks + pay_clicks;
                                    in_model.learn_clicks_g.add(
                                            new MainClicksInfo(
                                                    statdate, courseid, consult_clicks, signup_clicks, pay_clicks));
                                    break;
                                case 3:
                                    statdate = cursor.getString(cursor.getColumnIndex("statdate"));
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                                    // For the keyed visit tables only the counter column is
                                    // summed; the key columns are copied into the model for
                                    // deleteAll to match on later.
                                    in_model.total += count;
                                    in_model.detail_visits_g.add(
                                            new DetailVisitsInfo(
                                                    statdate, courseid, count));
                                    break;
                                case 4:
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    int sectionid = cursor.getInt(cursor.getColumnIndex("sectionid"));
                                    int visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                    in_model.total += visit;
                                    in_model.section_visits_g.add(
                                            new SectionVisitsInfo(
                                                    courseid, sectionid, visit));
                                    break;
                                case 5:
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                    long visit_latest = cursor.getLong(cursor.getColumnIndex("visit_latest"));
                                    // Only the visit count goes into total; visit_latest is
                                    // carried along for the upload but not summed.
                                    in_model.total += visit;
                                    in_model.detail_visits_u.add(
                                            new MainVisitsInfo(
                                                    courseid, visit, visit_latest));
                                    break;
                                case 6:
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                    visit_latest = cursor.getLong(cursor.getColumnIndex("visit_latest"));
                                    in_model.total += visit;
                                    in_model.main_visits_u.add(
                                            new MainVisitsInfo(
                                                    courseid, visit, visit_latest));
                                    break;
                                case 7:
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                    visit_latest = cursor.getLong(cursor.getColumnIndex("visit_latest"));
                                    in_model.total += visit;
                                    in_model.learn_visits_u.add(
                                            new MainVisitsInfo(
                                                    courseid, visit, visit_latest));
                                    break;
                                case 8:
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                    visit_latest = cursor.getLong(cursor.getColumnIndex("visit_latest"));
                                    in_model.total += visit;
                                    in_model.signup_visits_u.add(
                                            new MainVisitsInfo(
                                                    courseid, visit, visit_latest));
                                    break;
                                case 9:
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                    visit_latest = cursor.getLong(cursor.getColumnIndex("visit_latest"));
                                    in_model.total += visit;
                                    in_model.pay_visits_u.add(
                                            new MainVisitsInfo(
                                                    courseid, visit, visit_latest));
                                    break;
                                case 10:
                                    courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
                                    int click = cursor.getInt(cursor.getColumnIndex("click"));
                                    long click_latest = cursor.getLong(cursor.getColumnIndex("click_latest"));
                                    // After this case every counter column of every table has been
                                    // added, so total is the sum of all stored counters across the
                                    // eleven types.
                                    in_model.total += click;
                                    in_model.consult_clicks_u.add(
                                            new ConsultClicksInfo(
                                                    courseid, click, click_latest));
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Runs once after the loop, closing the cursor held at that point, then the
                    // database.
                    if (cursor != null) {
                        cursor.close();
                    }
                    exec_db.close();
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
        // If a failure stops the reading partway, the lists hold the rows read so far and total
        // holds their sum.
        return in_model;
    }

    /**
     * Looks up the row for the event's key and, if one exists, returns a new model with the stored
     * count already advanced. Null means no row, an unknown type or a swallowed failure, and
     * addStatistic then inserts instead. The main_clicks case adds the event's three counters to
     * the stored ones, while every other case adds exactly 1, whatever count the event carries.
     */
    private BaseModel getInfo(int type, BaseModel baseInfoModel) {
        if (baseInfoModel == null) {
            return null;
        }
        try {
            lock.lock();
            String table_name = getTableName(type);
            SQLiteDatabase exec_db = this.getWritableDatabase();
            // Opened writable though only read here, and closed in the finally below before the
            // lock is released.
            try {
                Cursor cursor = null;
                try {
                    switch (table_name) {
                        case TABLE_NAME_Main_Click:
                            MainClicksInfo main_m = (MainClicksInfo) baseInfoModel;
                            // statdate is bound as a parameter, while type and courseid, both
                            // ints, are written into the SQL text.
                            cursor = exec_db.rawQuery("select consult_clicks,signup_clicks,pay_clicks from " + table_name + " where type=" + type
                                    + " and statdate=?"
                                    + " and courseid=" + main_m.courseid, new String[]{main_m.statdate});
                            if (cursor.moveToNext()) {
                                int consult_clicks = cursor.getInt(cursor.getColumnIndex("consult_clicks"));
                                int signup_clicks = cursor.getInt(cursor.getColumnIndex("signup_clicks"));
                                int pay_clicks = cursor.getInt(cursor.getColumnIndex("pay_clicks"));
                                // Example: stored 2 consult, 0 signup, 1 pay plus an event
                                // carrying 1, 0, 0 returns 3, 0, 1.
                                consult_clicks += main_m.consult_clicks;
                                signup_clicks += main_m.signup_clicks;
                                pay_clicks += main_m.pay_clicks;
                                // The returned model is built from cursor values before the
                                // finally below closes the cursor and the database, so closing
                                // does not affect it.
                                return new MainClicksInfo(main_m.statdate, main_m.courseid, consult_clicks, signup_clicks, pay_clicks);
                            }
                            return null;
                        case TABLE_NAME_Detail_Visits:
                            DetailVisitsInfo detail_m = (DetailVisitsInfo) baseInfoModel;
                            cursor = exec_db.rawQuery("select count from " + table_name + " where type=" + type
                                    + " and statdate=?"
                                    + " and courseid=" + detail_m.courseid, new String[]{detail_m.statdate});
                            if (cursor.moveToNext()) {
                                int count = cursor.getInt(cursor.getColumnIndex("count"));
                                // A stored count of 4 returns 5; the event's own count is used
                                // only when add inserts a new row.
                                return new DetailVisitsInfo(detail_m.statdate, detail_m.courseid, count + 1);
                            }
                            return null;
                        case TABLE_NAME_Section_Visits:
                            SectionVisitsInfo section_m = (SectionVisitsInfo) baseInfoModel;
                            cursor = exec_db.rawQuery("select visit from " + table_name + " where type=" + type
                                    + " and courseid=" + section_m.courseid
                                    + " and sectionid=" + section_m.sectionid, null);
                            // Section rows are matched on course and section alone besides type;
                            // no statdate is involved.
                            if (cursor.moveToNext()) {
                                int visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                return new SectionVisitsInfo(section_m.courseid, section_m.sectionid, visit + 1);
                            }
                            return null;
                        case TABLE_NAME_Main_Visits:
                            MainVisitsInfo main_v_m = (MainVisitsInfo) baseInfoModel;
                            cursor = exec_db.rawQuery("select visit from " + table_name + " where type=" + type
                                    + " and courseid=" + main_v_m.courseid, null);
                            if (cursor.moveToNext()) {
                                int visit = cursor.getInt(cursor.getColumnIndex("visit"));
                                // visit_latest is taken from the event rather than the stored row,
                                // so update replaces the stored value with the newest event's.
                                return new MainVisitsInfo(main_v_m.courseid, visit + 1, main_v_m.visit_latest);
                            }
                            return null;
                        case TABLE_NAME_Consult_Clicks:
                            ConsultClicksInfo consult_c_m = (ConsultClicksInfo) baseInfoModel;
                            cursor = exec_db.rawQuery("select click from " + table_name + " where type=" + type
                                    + " and courseid=" + consult_c_m.courseid, null);
                            if (cursor.moveToNext()) {
                                int click = cursor.getInt(cursor.getColumnIndex("click"));
                                // As in main_visits, the stored click count goes up by one and
                                // click_latest comes from the event.
                                return new ConsultClicksInfo(consult_c_m.courseid, click + 1, consult_c_m.click_latest);
                            }
                            return null;
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    exec_db.close();
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
        // Reached for an unknown type, whose empty table name matches no case, and whenever an
        // exception was swallowed above.
        return null;
    }

    /**
     * Overwrites the counters of an existing row with the values getInfo computed. It writes
     * absolute values rather than increments, so it relies on no other write to that row happening
     * between the two calls, which the single pool thread provides for events.
     */
    private void update(int type, BaseModel baseInfoModel) {
        if (baseInfoModel == null) {
            return;
        }
        try {
            lock.lock();
            String table_name = getTableName(type);
            SQLiteDatabase exec_db = this.getWritableDatabase();
            try {

                switch (table_name) {
                    case TABLE_NAME_Main_Click:
                        MainClicksInfo main_m = (MainClicksInfo) baseInfoModel;
                        // Every key column is in the where clause, so at most the one row that
                        // getInfo read is changed.
                        exec_db.execSQL(
                                "update " + table_name + " set consult_clicks=?,signup_clicks=?,pay_clicks=? where type=? and statdate=? and courseid=?",
                                new Object[]{main_m.consult_clicks, main_m.signup_clicks, main_m.pay_clicks, type, main_m.statdate, main_m.courseid});
                        break;
                    case TABLE_NAME_Detail_Visits:
                        DetailVisitsInfo detail_m = (DetailVisitsInfo) baseInfoModel;
                        // Sets count to the value getInfo returned, stored plus one; with a row at
                        // 4 this writes 5.
                        exec_db.execSQL(
                                "update " + table_name + " set count=? where type=? and statdate=? and courseid=?",
                                new Object[]{detail_m.count, type, detail_m.statdate, detail_m.courseid});
                        break;
                    case TABLE_NAME_Section_Visits:
                        SectionVisitsInfo section_m = (SectionVisitsInfo) baseInfoModel;
                        exec_db.execSQL(
                                "update " + table_name + " set visit=? where type=? and courseid=? and sectionid=?",
                                new Object[]{section_m.visit, type, section_m.courseid, section_m.sectionid});
                        break;
                    case TABLE_NAME_Main_Visits:
                        MainVisitsInfo main_v_m = (MainVisitsInfo) baseInfoModel;
                        // Also replaces visit_latest with the event's value; the visit count
                        // itself comes from getInfo as stored plus one.
                        exec_db.execSQL(
                                "update " + table_name + " set visit=?,visit_latest=? where type=? and courseid=?",
                                new Object[]{main_v_m.visit, main_v_m.visit_latest, type, main_v_m.courseid});
                        break;
                    case TABLE_NAME_Consult_Clicks:
                        ConsultClicksInfo consult_c_m = (ConsultClicksInfo) baseInfoModel;
                        exec_db.execSQL(
                                "update " + table_name + " set click=?,click_latest=? where type=? and courseid=?",
                                new Object[]{consult_c_m.click, consult_c_m.click_latest, type, consult_c_m.courseid});
                        break;
                }
            } catch (Exception e) {
            } finally {
                exec_db.close();
            }
        } catch (Exception e) {

        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the counts that were sent off the stored rows and deletes the rows left at 0, but keeps
     * the schema, so counts recorded while the upload was in flight stay for the next one. It is
     * called on the pool thread only after the server accepts an upload.
     */
    public void deleteAll(StatTotalInModel sent) {
        try {
            lock.lock();
            // Uses the same lock and open-close pattern as the other methods, so it cannot overlap
            // a recording step even if called off the pool.
            SQLiteDatabase exec_db = this.getWritableDatabase();
            try {
                // The three click lists are in type order, so index i goes back to type 1+i:
                // detail to 1, main to 2, learn to 3, mirroring the first three queries in getAll.
                List<List<MainClicksInfo>> clicks = Arrays.asList(sent.detail_clicks_g, sent.main_clicks_g, sent.learn_clicks_g);
                for (int i = 0; i < clicks.size(); i++) {
                    for (MainClicksInfo m : clicks.get(i)) {
                        // Subtracting instead of deleting keeps events counted after the snapshot.
                        // Example: 5 consult clicks sent, and two more arrived meanwhile so the
                        // row holds 7; afterwards it holds 2.
                        exec_db.execSQL("update main_clicks set consult_clicks=consult_clicks-?,signup_clicks=signup_clicks-?,pay_clicks=pay_clicks-? where type=? and statdate=? and courseid=?",
                                new Object[]{m.consult_clicks, m.signup_clicks, m.pay_clicks, TYPE_1_detail_clicks_g + i, m.statdate, m.courseid});
                    }
                }
                // Rows are matched by the same key columns that getAll copied into the snapshot,
                // so a row that has gained counts since still lines up.
                for (DetailVisitsInfo m : sent.detail_visits_g) {
                    exec_db.execSQL("update detail_visits set count=count-? where type=? and statdate=? and courseid=?",
                            new Object[]{m.count, TYPE_2_detail_visits_g, m.statdate, m.courseid});
                }
                // Section rows subtract the sent visit count from the row keyed by course and
                // section.
                for (SectionVisitsInfo m : sent.section_visits_g) {
                    exec_db.execSQL("update section_visits set visit=visit-? where type=? and courseid=? and sectionid=?",
                            new Object[]{m.visit, TYPE_3_section_visits_g, m.courseid, m.sectionid});
                }
                // Index i goes to type 6+i, in the same order as getAll's queries for types 6 to
                // 10. The list order here and the consecutive values of the TYPE_4 constants must
                // agree.
                List<List<MainVisitsInfo>> visits = Arrays.asList(sent.detail_visits_u, sent.main_visits_u, sent.learn_visits_u, sent.signup_visits_u, sent.pay_visits_u);
                for (int i = 0; i < visits.size(); i++) {
                    for (MainVisitsInfo m : visits.get(i)) {
                        // Only visit is reduced; visit_latest keeps the value of the last event
                        // written.
                        exec_db.execSQL("update main_visits set visit=visit-? where type=? and courseid=?",
                                new Object[]{m.visit, TYPE_4_detail_visits_u + i, m.courseid});
                    }
                }
                // Consult click rows subtract the sent click count for type 11.
                for (ConsultClicksInfo m : sent.consult_clicks_u) {
                    exec_db.execSQL("update consult_clicks set click=click-? where type=? and courseid=?",
                            new Object[]{m.click, TYPE_5_consult_clicks_u, m.courseid});
                }
                // Removal runs after all subtractions, so a row goes only when nothing is left
                // beyond what was sent. For main_clicks the three counters are judged together, so
                // a row left with 0 consult, 0 signup and 1 pay click stays.
                exec_db.delete(TABLE_NAME_Main_Click, "consult_clicks+signup_clicks+pay_clicks<=0", null);
                exec_db.delete(TABLE_NAME_Main_Visits, "visit<=0", null);
                exec_db.delete(TABLE_NAME_Detail_Visits, "count<=0", null);
                exec_db.delete(TABLE_NAME_Section_Visits, "visit<=0", null);
                exec_db.delete(TABLE_NAME_Consult_Clicks, "click<=0", null);
            } catch (Exception e) {
            } finally {
                // An exception in any statement skips the rest of the try; the database is still
                // closed here and the lock released below.
                exec_db.close();
            }
        } catch (Exception e) {

        } finally {
            lock.unlock();
        }
    }

    /**
     * Records one event of the given type. The work runs as one task on threadPool, so the caller
     * returns at once and events are applied in submission order. The model must be of the class
     * that the type's table expects, for example MainVisitsInfo for types 6 to 10.
     */
    public void addStatistic(final int type, final BaseModel in_model) {
        // All database work and the upload decision for this event happen inside this task.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Read first, then update or insert. The pair is not one SQL statement, which is
                // why it must run on the single pool thread.
                BaseModel merged_model = getInfo(type, in_model);
                if (merged_model != null) {
                    // A row existed, so its counters are replaced with the merged values.
                    update(type, merged_model);
                } else {
                    // No row for the key, or an unknown type, in which case add also writes
                    // nothing.
                    add(type, in_model);
                }
                // The whole database is read again after each event, so the threshold check
                // includes this one.
                StatTotalInModel total_model = getAll();
                // An upload starts only when the summed counters exceed 100: a sum of 100 sends
                // nothing, while 101 or more triggers a POST.
                if (total_model.total > 100) {
                    // Checked and set on the pool thread, so only one event task can start an
                    // upload. Later events keep recording while isSubmit stays true.
                    if (!isSubmit) {
                        isSubmit = true;
                        // The snapshot total_model supplies the body through its toString() and is
                        // also kept by the listener. deleteAll later subtracts exactly the counts
                        // that were sent, not what the tables hold when the reply arrives.
                        myVolley.quest(MyVolley.POST, "/v2/stat/total", total_model.toString(), dataManager.getUser_Token(), false, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // If the reply cannot be mapped, out_model is null and the
                                        // check below treats the upload as not accepted.
                                        final OutputBaseModel out_model = MapperUtil.JsonToT(null, response.toString(), OutputBaseModel.class);
                                        // A reply with error_code 0 or 55005 takes the sent
                                        // counts off the local tables. Any other reply, or one
                                        // that cannot be parsed, keeps the rows so they are sent
                                        // again with the next upload. This runs on threadPool,
                                        // so no event's read-then-write straddles it.
                                        threadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (out_model != null && (out_model.error_code == 0 || out_model.error_code == 55005)) {
                                                    deleteAll(total_model);
                                                }
                                                // Reset only after deleteAll, so the next event cannot
                                                // start an upload of counts that are about to be taken off.
                                                isSubmit = false;
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed request clears the flag without touching the
                                        // tables, so the same counts plus newer ones go out once
                                        // the next event finds the sum above 100.
                                        isSubmit = false;
                                    }
                                });
                    }
                }
            }
        });
    }


    /**
     * Maps a type code to its table name. Several codes share main_clicks and main_visits, which
     * is why every query on those tables also filters on type. Any code outside 1 to 11 falls
     * through to the empty string.
     */
    private String getTableName(int type) {
        switch (type) {
            case TYPE_1_detail_clicks_g:
            case TYPE_1_main_clicks_g:
            case TYPE_1_learn_clicks_g:
                return TABLE_NAME_Main_Click;
            case TYPE_2_detail_visits_g:
                return TABLE_NAME_Detail_Visits;
            case TYPE_3_section_visits_g:
                return TABLE_NAME_Section_Visits;
            case TYPE_4_detail_visits_u:
            case TYPE_4_main_visits_u:
            case TYPE_4_learn_visits_u:
            case TYPE_4_signup_visits_u:
            case TYPE_4_pay_visits_u:
                return TABLE_NAME_Main_Visits;
            case TYPE_5_consult_clicks_u:
                return TABLE_NAME_Consult_Clicks;
        }
        // An empty name matches no table case in add, getInfo or update, so events of an unknown
        // type are dropped without error.
        return "";
    }

    /**
     * The remaining type codes are compile-time constants, so they can be declared here and still
     * serve as case labels above. getAll's queries use the literal values 1 to 11, and deleteAll
     * reaches types 2, 3 and 7 to 10 by adding to the first code of each group, so changing a
     * value here needs matching changes there.
     */
    public static final int TYPE_1_main_clicks_g = 2;
    public static final int TYPE_1_learn_clicks_g = 3;
    public static final int TYPE_2_detail_visits_g = 4;
    public static final int TYPE_3_section_visits_g = 5;
    public static final int TYPE_4_detail_visits_u = 6;
    public static final int TYPE_4_main_visits_u = 7;
    public static final int TYPE_4_learn_visits_u = 8;
    public static final int TYPE_4_signup_visits_u = 9;
    public static final int TYPE_4_pay_visits_u = 10;
    public static final int TYPE_5_consult_clicks_u = 11;

    /**
     * Empty, so an existing database keeps its tables unchanged when Verson changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
