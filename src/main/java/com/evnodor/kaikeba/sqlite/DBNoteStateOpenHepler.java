/*
 * Keeps per-user study-state records (course, node, start and end time) in a local SQLite table
 * and uploads them to the server. add inserts a row tagged with the current user ID. UpdateAll,
 * when the user is logged in, reads that user's rows with getAll on a one-thread pool and posts
 * them all in one request. On error_code 0 it removes exactly the rows it sent through deleteAll.
 * Each database method holds the instance lock and opens and closes the database itself.
 */
package com.evnodor.kaikeba.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.model.NoteStudyStateInfo;
import com.evnodor.kaikeba.model.inmodel.SetStudyStateInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class DBNoteStateOpenHepler extends SQLiteOpenHelper{
    private static final String DATEBASENAME="meihaoxueyuan_note_state.db" ;
    /**
     * Passed to the helper as the schema version; onUpgrade does nothing, so raising it changes no
     * table.
     */
    public static int Verson = 1;
    private final static String TABLE_NAME="note_state";
    /**
     * Static single-thread pool: uploads queued by UpdateAll run one at a time, in the order they
     * were submitted.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(1);

    private static DBNoteStateOpenHepler mInstance;
    private MyVolley myVolley;
    /**
     * Serializes add, getAll and deleteAll on the shared singleton, so none of them runs while
     * another holds the database open.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private DataManager dataManager;
    private DBNoteStateOpenHepler(Context context) {
        super(context.getApplicationContext(), DATEBASENAME, null, Verson);
        myVolley = MyVolley.getInstance(context);
        dataManager = DataManager.getInstance(context);
    }

    public DBNoteStateOpenHepler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the instance on first call; later contexts are ignored.
     */
    public static DBNoteStateOpenHepler getInstance(Context context){
        if (mInstance==null){
            mInstance=new DBNoteStateOpenHepler(context);
        }
        return mInstance;
    }
    /**
     * 当数据库创建时的回调
     *
     * @param db : 数据库实例
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // There is no primary key, so identical records are kept as separate rows; deleteAll
        // relies on this by removing one row for each record.
        String sql="create table if not exists "+TABLE_NAME+" (courseid int,nodeid int,userid varchar(512),starttime long,endtime long)";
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



    public void add(NoteStudyStateInfo info){
        // Nothing is stored without a user ID, because rows are read back only by userid.
        if (info==null||StringTools.isEmpty(dataManager.getUser_ID()))
            return;
        try{
            lock.lock();
            SQLiteDatabase db = getWritableDatabase();
            try {
                String sql="insert into "+TABLE_NAME+"(courseid,nodeid,userid,starttime,endtime) values(?,?,?,?,?)";
                // Any exception in this block is caught below and ignored, so a failed insert
                // leaves no row and returns normally.
                db.execSQL(sql,new Object[]{info.courseid,info.nodeid,dataManager.getUser_ID(),info.start,info.end});
            }finally {
                db.close();
            }
        }catch (Exception e){

        }finally {
            lock.unlock();
        }
    }
    public List<NoteStudyStateInfo> getAll(){
        // Returns null when there is no user ID, and an empty list when there are no rows or the
        // query fails.
        if (StringTools.isEmpty(dataManager.getUser_ID()))
            return null;
        List<NoteStudyStateInfo> data=new ArrayList<>();
        try{
            lock.lock();
            SQLiteDatabase db = getWritableDatabase();
            String sql="select courseid,nodeid,starttime,endtime from "+TABLE_NAME+" where userid=?";
            Cursor c=null;
            try {
                c = db.rawQuery(sql, new String[]{dataManager.getUser_ID()});
                while (c.moveToNext()) {
                    int nodeId =c.getInt(c.getColumnIndex("nodeid"));
                    long start=c.getLong(c.getColumnIndex("starttime"));
                    long end=c.getLong(c.getColumnIndex("endtime"));
                    data.add(new NoteStudyStateInfo(c.getInt(c.getColumnIndex("courseid")),nodeId,start,end));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }catch (Exception e){

        }finally {
            lock.unlock();
        }
        return data;
    }
    /**
     * Deletes the current user's rows that were sent, one row for each record. Rows of other users
     * and rows added while the upload was in flight stay.
     */
    public void deleteAll(List<NoteStudyStateInfo> data){
        try{
            lock.lock();
            SQLiteDatabase db = getWritableDatabase();
            try {
                for (NoteStudyStateInfo info:data)
                    db.execSQL("delete from "+TABLE_NAME+" where rowid in (select rowid from "+TABLE_NAME+" where userid=? and courseid=? and nodeid=? and starttime=? and endtime=? limit 1)",
                            new Object[]{dataManager.getUser_ID(),info.courseid,info.nodeid,info.start,info.end});
            } catch (Exception e){

            }finally {
                db.close();
            }
        }catch (Exception e){

        }finally {
            lock.unlock();
        }
    }
    //登录状态下，取本地笔记标记状态并同步到服务器，成功后删除已上传的记录
    public void UpdateAll(){
        // When logged out, the rows stay in the table for a later call.
        if (!dataManager.getLoginState())
            return;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; a null result (no user) or an empty list sends nothing.
                final List<NoteStudyStateInfo> data=getAll();
                if (data!=null&&data.size()>0) {
                    if (data!=null&&data.size()>0){
                        // Every record goes in a single body, but the path uses only the first
                        // record's courseid: records for courses 7 and 9 post to
                        // /v2/study/7/video.
                        myVolley.quest(MyVolley.POST, String.format("/v2/study/%s/video",data.get(0).courseid),
                                new SetStudyStateInModel(data).toString(), dataManager.getUser_Token(), false,null,new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                         final OutputBaseModel base = MapperUtil.JsonToT(null,jsonObject.toString(), OutputBaseModel.class);
                                        // Only error_code 0 deletes the rows; any other result
                                        // keeps them for the next upload.
                                        if (base!=null&&base.error_code==0) {
                                            deleteAll(data);
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                });
                    }
                }
            }
        });

    }
}
