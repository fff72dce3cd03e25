/*
 * Keeps a downloadlist table of video downloads in SQLite, with rows identified by vid, bitrate
 * and subid. Every method opens the helper's writable database, runs one statement or query, and
 * closes the database in a finally block. Any exception is swallowed, so a failed call changes
 * nothing or returns a default (false, 0 or null). The writers set progress, state and the watched
 * flag. The readers return either unfinished rows as a flat list, or finished rows grouped into
 * courses, modules and nodes.
 */
package com.evnodor.kaikeba.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.model.sqlite.SQL_Coures_info;
import com.evnodor.kaikeba.model.sqlite.SQL_Module_info;
import com.evnodor.kaikeba.model.sqlite.SQL_Node_info;
import com.evnodor.kaikeba.net.ConnectServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DBservice {
	private static final String TAG = "DBservice";
	private DBOpenHepler dbOpenHepler;
	private final ReentrantLock lock = new ReentrantLock();
	private static  DBservice mInstance;
	// Every method opens the helper's one database and closes it when done: synchronized, so that one
	// thread's close cannot cut off another thread's read or write (a lost write left a finished
	// download unfinished).
	private DBservice(Context context){
		// The helper is built on the application context, so the shared instance does not keep a
		// shorter-lived context such as an Activity alive.
		dbOpenHepler=new DBOpenHepler(context.getApplicationContext(), 1);
	}
	/**
	 * Always replaces the shared instance with a new one, while getInstance builds one only when
	 * none exists yet.
	 */
	public static DBservice init(Context context){
		mInstance=new DBservice(context);
		return mInstance;
	}
	public static DBservice getInstance(Context context){
		if(mInstance==null){
			mInstance=new DBservice(context);
		}
		return mInstance;
	}
	/**
	 * 添加下载文件
	 * @param v
	 */
	public synchronized void addDownloadFile(VideoInfo v){
		if(v==null)return;
		try {
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			try {
				// The thirteen values bind in order to the listed columns; percent and islook are
				// not in the list.
				database.execSQL("insert into downloadlist(name,pic,id,title,subid,subtitle,nodetitle,vid,duration,filesize,bitrate,time,downloadstate) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{v.name,v.pic,v.id,v.title,v.subid,v.subtitle,v.nodetitle,v.vid,v.duration,v.filesize,v.bitrate,v.time,v.downloadstate});
			}finally{
				// A failed insert is dropped by the outer catch, so callers get no sign of
				// failure.
				database.close();
			}
		} catch (Exception e) {}
	}
	/**
	 * 删除下载任务
	 * @param vid
	 * @param bitrate
	 * @param subid
	 */
	public synchronized void deleteDownloadFile(String vid,int bitrate,int subid){
		try {
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			try {
				// Removes every row matching all three keys; if none match, nothing changes and no
				// error is raised.
				database.execSQL("delete from downloadlist where vid=? and bitrate=? and subid=?",
						new Object[]{vid,bitrate,subid});
			}finally{
				database.close();
			}
		} catch (Exception e) {}
	}
	/**
	 * 更新下载进度
	 * @param v
	 * @param percent
	 */
	public synchronized void updatePercent(VideoInfo v,int percent){
		// Logging comes before the null check, so progress is printed even when v is null.
		ConnectServer.Print("下载进度"+percent);
		if(v==null)return;
		try {
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			try {
				// A percent of -1 stores percent 0 with downloadstate 1. Any other percent is stored
				// as is with downloadstate 0.
				database.execSQL("update downloadlist set percent=?,downloadstate=? where vid=? and bitrate=? and subid=?",
						new Object[]{(percent==-1?0:percent),(percent==-1?1:0),v.getVid(),v.getBitrate(),v.getSubid()});
			}finally{
				database.close();
			}
		}catch (Exception e) {}
	}
	/**
	 * 更新下载状态
	 * @param v
	 * @param state
	 */
	public synchronized void updateState(VideoInfo v,int state){
		if(v==null)return;
		try {
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			try {
				// The state is stored exactly as passed; no range is checked here.
				database.execSQL("update downloadlist set downloadstate=? where vid=? and bitrate=? and subid=?",
						new Object[]{state,v.getVid(),v.getBitrate(),v.getSubid()});
			}finally{
				database.close();
			}
		}catch (Exception e) {}
	}
	/**
	 * 更新是否已看
	 * @param v
	 */
	public synchronized void updateIsLook(SQL_Node_info v){
		if(v==null)return;
		try {
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			try {
				// islook is always set to 1, so this can only mark a row watched, never unmark it.
				database.execSQL("update downloadlist set islook=? where vid=? and bitrate=? and subid=?",
						new Object[]{1,v.vid,v.bitrate,v.subid});
			}finally{
				database.close();
			}
		}catch (Exception e) {}
	}
	/**
	 * 是否已添加
	 * @param v
	 * @return
	 */
	public synchronized boolean isAdd(VideoInfo  v){
		if(v==null)return false;
		try {
			boolean issuccess=false;
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			String sql="";
			sql="select vid ,duration,filesize,bitrate from downloadlist where vid=? and bitrate="+v.getBitrate()+" and subid="+v.getSubid();
			Cursor cursor=null;
			int counts=0;
			try {
				cursor=database.rawQuery(sql,new String[]{v.getVid()});
				counts=cursor.getCount();
			}finally{
				if(cursor!=null)cursor.close();
				database.close();
			}
			// Only exactly one match counts as added; for example, two duplicate rows give counts
			// 2 and return false.
			if(counts==1){
				issuccess=true;
			}
			return issuccess;
		}catch (Exception e) {}
		return false;
	}
	/**
	 * Looks only at bitrate 1 rows and returns 0 when no row matches or on error, 2 when the first
	 * match has percent 100, and 1 otherwise (percent 40 gives 1).
	 */
	public synchronized int isLoading(String vid,int subid){
		try {
			int state=0;
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			Cursor cursor=null;
			try {
				String sql="";
				sql="select vid ,percent from downloadlist where vid=? and bitrate="+1+" and subid="+subid;
				cursor=database.rawQuery(sql,new String[]{vid});
				if(cursor.moveToNext()){
					int percent=cursor.getInt(cursor.getColumnIndex("percent"));
					state= percent==100?2:1;
				}
			}finally{
				if(cursor!=null)cursor.close();
				database.close();
			}
			return state;
		}catch (Exception e) {}
		return 0;
	}
	/**
	 * 获取已完成
	 * @return
	 */
	public synchronized List<SQL_Coures_info> getFinishVideos(){
		List<SQL_Coures_info> courses=new ArrayList<SQL_Coures_info>(); 
		try {
			lock.lock();
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			String sql="";
			Cursor cursor=null;
			try {
				// Sorting by name then subtitle places each course's rows next to each other,
				// which the loop below needs to group them in a single pass.
				sql="select name,pic,id,title,subid,subtitle,nodetitle,vid,duration,filesize,bitrate,percent,time,islook from downloadlist where percent=100 order by name,subtitle,nodetitle";
				cursor=database.rawQuery(sql,null);
				SQL_Coures_info c=null;
				SQL_Module_info m=null;
				String oldname="";//以课程
				int oldsubid=-1;
				//查询--
				while(cursor.moveToNext()){
					String name=cursor.getString(cursor.getColumnIndex("name"));
					String pic=cursor.getString(cursor.getColumnIndex("pic"));
					int id=cursor.getInt(cursor.getColumnIndex("id"));
					String subtitle=cursor.getString(cursor.getColumnIndex("subtitle"));
					int subid=cursor.getInt(cursor.getColumnIndex("subid"));
					String title=cursor.getString(cursor.getColumnIndex("title"));
					String nodetitle=cursor.getString(cursor.getColumnIndex("nodetitle"));
					String vid=cursor.getString(cursor.getColumnIndex("vid"));
					String duration=cursor.getString(cursor.getColumnIndex("duration"));
					
					int filesize=cursor.getInt(cursor.getColumnIndex("filesize"));
					int bitrate=cursor.getInt(cursor.getColumnIndex("bitrate"));
					int percent=cursor.getInt(cursor.getColumnIndex("percent"));
					int islook=cursor.getInt(cursor.getColumnIndex("islook"));
					long time=cursor.getLong(cursor.getColumnIndex("time"));
					// A new name closes the previous course, first adding its pending module, so
					// no module is lost at a course boundary.
					if(oldname.equals(name)==false){
						if(c!=null){
							if(m!=null)c.stages.add(m);
							courses.add(c);
						}
						c=new SQL_Coures_info();
						c.name=name;
						c.pic=pic;
						c.number=0;
						c.size=0;
						c.stages=new ArrayList<SQL_Module_info>();
						m=null;
						oldname=name;
						// Resetting to -1 makes the first row of a new course always start a
						// module, even if its subid equals the previous course's last one.
						oldsubid=-1;
					}
					// Within a course, each change of subid between consecutive rows starts a new
					// module. For example, rows (A,1),(A,1),(A,2),(B,1) give course A with modules
					// 1 (two nodes) and 2 (one node), and course B with module 1.
					if(oldsubid!=subid){
						if(m!=null)c.stages.add(m);
						m=new SQL_Module_info();
						m.subid=subid;
						m.subtitle=subtitle;
						m.title=title;
						m.nodes=new ArrayList<SQL_Node_info>();
						oldsubid=subid;
					}
					SQL_Node_info n=new SQL_Node_info();
					n.vid=vid;
					n.duration=duration;
					n.bitrate=bitrate;
					n.id=id;
					n.filesize=filesize;
					n.percent=percent;
					n.subid=subid;
					n.nodetitle=nodetitle;
					n.islook=islook;
					c.number++;
					c.size+=n.filesize;
					// Keeps the earliest time: a stored value below 10 is replaced, and a later
					// smaller time replaces a larger one. For example, times 500, 300, 400 leave
					// 300.
					c.time=c.time>=10&&c.time<=time?c.time:time;//最早时间
					m.nodes.add(n);
				}
				// 添加最后一个课程
				if(c!=null){
					// The loop adds a course only when the next name appears, so the last course
					// and its open module are added here.
					c.stages.add(m);
					courses.add(c);
				}
			}finally{
				if(cursor!=null)cursor.close();
				database.close();
			}
		}catch (Exception e) {}
		finally{
			// Released in finally so the lock is freed even when the query throws.
			lock.unlock();
		}
		if(courses.size()!=0){
			// Orders courses by descending time, so the course whose earliest download is newest
			// comes first.
			Collections.sort(courses, new Comparator<SQL_Coures_info>() {  
	             public int compare(SQL_Coures_info o1, SQL_Coures_info o2) {  
	            	 return o1.time>o2.time?-1:1;
	             }  
	        });
		}
		// An empty result, including one caused by an error, comes back as null rather than an
		// empty list, so callers must check for null.
		return courses.size()==0?null:courses;
	}
	/**
	 * 获取下载中的
	 * @return
	 */
	public synchronized List<VideoInfo> getLoadingVideos(){
		List<VideoInfo> videos=new ArrayList<VideoInfo>(); 
		try {
			lock.lock();
			SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
			String sql="";
			Cursor cursor=null;
			try {
				// Rows below 100 percent, oldest time first; this includes rows that
				// updatePercent(-1) stored with percent 0 and downloadstate 1.
				sql="select name,pic,id,title,subid,subtitle,nodetitle,vid,duration,filesize,bitrate,percent,downloadstate from downloadlist where percent<100 order by time";
				cursor=database.rawQuery(sql,null);
				//查询--
				while(cursor.moveToNext()){
					String name=cursor.getString(cursor.getColumnIndex("name"));
					String pic=cursor.getString(cursor.getColumnIndex("pic"));
					int id=cursor.getInt(cursor.getColumnIndex("id"));
					String title=cursor.getString(cursor.getColumnIndex("title"));
					int subid=cursor.getInt(cursor.getColumnIndex("subid"));
					String subtitle=cursor.getString(cursor.getColumnIndex("subtitle"));
					String nodetitle=cursor.getString(cursor.getColumnIndex("nodetitle"));
					String vid=cursor.getString(cursor.getColumnIndex("vid"));
					String duration=cursor.getString(cursor.getColumnIndex("duration"));
					
					int filesize=cursor.getInt(cursor.getColumnIndex("filesize"));
					int bitrate=cursor.getInt(cursor.getColumnIndex("bitrate"));
					int percent=cursor.getInt(cursor.getColumnIndex("percent"));
					int downloadstate=cursor.getInt(cursor.getColumnIndex("downloadstate"));
					// Each row becomes one VideoInfo; unlike the finished list, nothing is
					// grouped.
					VideoInfo v=new VideoInfo(name, pic, id, title, subid, subtitle, nodetitle, vid,
							duration, filesize, bitrate, percent, downloadstate);
					videos.add(v);
				}
			}finally{
				if(cursor!=null)cursor.close();
				database.close();
			}
		}catch (Exception e) {}
		finally{
			lock.unlock();
		}
		// Returns null when nothing is loading, the same as the finished-videos query.
		return videos.size()==0?null:videos;
	}
}
