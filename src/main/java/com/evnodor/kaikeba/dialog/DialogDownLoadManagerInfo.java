/*
 * Shows one downloaded course from an SQL_Coures_info record as expandable stage groups of nodes,
 * with two modes switched by title_add. In normal mode, tapping a node checks that its file is on
 * external storage, marks it watched in the database and in memory, and opens
 * DownLoadPlayActivity. In edit mode, taps toggle checks, title_left selects or clears all, and
 * tv_del removes the checked items. A handler then refreshes the list and sets
 * DownLoadManagerActivity.isRefresh. setSpace keeps the size text and the delete button in step
 * with the selection, and one shared instance lives in mInstance.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.DownLoadManagerActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.DownLoadManagerInfoAdapter;
import com.evnodor.kaikeba.DownLoadPlayActivity;
import com.evnodor.kaikeba.cc.util.MediaUtil;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.model.sqlite.SQL_Coures_info;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.FileSizeUtil;
import com.evnodor.kaikeba.utils.Tools;

import java.io.File;

/**
 * 已下载课程详情
 * 
 *
 */
public class DialogDownLoadManagerInfo extends Dialog implements View.OnClickListener, ExpandableListView.OnChildClickListener
{
	private Context context;

	private DownLoadManagerInfoAdapter adapter;
	private ExpandableListView list;

	public static DialogDownLoadManagerInfo mInstance;


	/**
	 * Set by show() before showing, because onCreate reads its name and stages.
	 */
	private SQL_Coures_info info;

	private TextView title_name,tv_del,title_add,title_left;
	private ImageView title_back;
	private TextView tv_space;
	private LinearLayout ll_del,ll_empty;
	
	/**
	 * Decides whether a child tap toggles a check (edit mode) or plays the video.
	 */
	private boolean isEdit=false;
	private boolean isAll=false;

	private DBservice dBservice;
	
	public DialogDownLoadManagerInfo(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static DialogDownLoadManagerInfo show(Context context,SQL_Coures_info info)
	{
		try
		{
			// Any earlier dialog is dismissed first. If any step throws, mInstance is cleared and
			// null is returned.
			Tools.dimissDialog(mInstance);
			mInstance = new DialogDownLoadManagerInfo(context, R.style.ThemeWHITE);
			mInstance.info = info;
			mInstance.show();
			mInstance.onResume();

			return mInstance;
		}
		catch (Exception e)
		{
			mInstance = null;
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_down_load_info);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);

		title_name = (TextView) findViewById(R.id.title_content);
		title_add = (TextView) findViewById(R.id.title_add);
		title_left = (TextView) findViewById(R.id.title_left);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);

		title_add.setVisibility(View.VISIBLE);
		title_left.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(this);
		title_left.setOnClickListener(this);

		// info must be non-null by this point.
		title_name.setText(info.name);
		title_add.setText(R.string.edit);

		tv_space = (TextView) findViewById(R.id.tv_space);
		tv_del = (TextView) findViewById(R.id.tv_del);
		ll_del = (LinearLayout) findViewById(R.id.ll_del);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		list = (ExpandableListView) findViewById(R.id.list);
		tv_del.setOnClickListener(this);



		adapter = new DownLoadManagerInfoAdapter(context,info.stages);
		list.setAdapter(adapter);
		// 含有未观看视频的分组默认展开
		for(int i = 0; i < info.stages.size(); i++)
		{
			boolean isGroup = false;
			for(int j = 0; j < info.stages.get(i).nodes.size(); j++)
			{
				if(info.stages.get(i).nodes.get(j).islook == 0)
				{
					isGroup = true;
					break;
				}
			}
			// A group with no nodes never sets isGroup, so it stays collapsed.
			if(isGroup)
			{
				list.expandGroup(i);
			}
		}
		list.setOnChildClickListener(this);
		dBservice=DBservice.getInstance(context);

		DialogUtils.setDialogStatuBars(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Called by show() after onCreate, so the views and adapter exist. It puts the dialog back
	 * into normal, non-edit mode.
	 */
	protected void onResume() {
		ll_del.setVisibility(View.GONE);
		setSpace();
		isEdit=false;
		isAll=false;
		title_back.setVisibility(View.VISIBLE);
		title_left.setVisibility(View.GONE);
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {

		// This runs before the mode check, so it also runs on taps in normal mode.
		adapter.setCheck(groupPosition, childPosition);
		
		if(isEdit)
		{
			setSpace();
			if(adapter.isAll())
			{
				isAll=true;
				title_left.setText(R.string.all_not_chooes);
			}
			if(adapter.isEmpty())
			{
				isAll=false;
				title_left.setText(R.string.all_chooes);
			}
		}else
		{
			String vid=adapter.getChild(groupPosition, childPosition).vid;
			// 判断是否存在sd卡
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			//存在SD卡是进行判断
			if(sdCardExist){
					// 获取跟目录
				StringBuilder builder_url =new StringBuilder();
				// For vid "abc", the path is the external storage directory, then
				// "/CCDownload/abc", followed by MediaUtil.PCM_FILE_SUFFIX.
				builder_url.append(Environment.getExternalStorageDirectory()).append("/").append("CCDownload").append("/").append(vid).append(MediaUtil.PCM_FILE_SUFFIX);
				if(!new File(builder_url.toString()).exists()){
					TipsToast.showTips(getContext(),"","视频文件丢失或者损坏,请重新下载后观看");
					return false;
				}
			}
			// The database is updated first, then the in-memory flag; notifyDataSetChanged below
			// redraws the row as watched.
			dBservice.updateIsLook(adapter.getChild(groupPosition, childPosition));
			//观看视频
			adapter.getChild(groupPosition, childPosition).islook = 1;
			Intent intent = new Intent(context, DownLoadPlayActivity.class);
			// The same vid is passed under both "videoId" and "Vid".
			intent.putExtra("videoId", adapter.getChild(groupPosition, childPosition).vid);
			intent.putExtra("isLocalPlay",true);
			intent.putExtra("Vid",adapter.getChild(groupPosition, childPosition).vid);
			intent.putExtra("Note_id", adapter.getChild(groupPosition, childPosition).id);
			intent.putExtra("Sub_ID", adapter.getGroup(groupPosition).subid);
			intent.putExtra("Sub_Title", adapter.getGroup(groupPosition).subtitle);
			context.startActivity(intent);
			
			adapter.notifyDataSetChanged();
			
		}
		
		// Every path returns false.
		return false;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_add:
			// Leaving edit mode turns the adapter's edit state off. Entering it resets the
			// select-all label and flag first. The title text below is chosen from the old isEdit
			// value, before it flips.
			if(isEdit)
			{
				adapter.setState(false);
			}else
			{
				title_left.setText(R.string.all_chooes);
				isAll=false;
				adapter.setState(true);
			}
			title_add.setText(isEdit ? R.string.edit : R.string.finish);
			isEdit=!isEdit;
			title_back.setVisibility(isEdit ? View.GONE : View.VISIBLE);
			title_left.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			ll_del.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			setSpace();
			
			break;
		case R.id.title_back:
			dismiss();
			break;
		case R.id.title_left:
			// Works only in edit mode; the label is chosen from the old isAll value, before it
			// flips.
			if (isEdit) {
				title_left.setText(isAll ? R.string.all_chooes : R.string.all_not_chooes);
				isAll = !isAll;
				adapter.setAllCheck(isAll);

			}
			setSpace();

			break;
		case R.id.tv_del:
			
			// The handler dismisses DialogProgress.mInstance rather than this local reference.
			final DialogProgress progress=DialogProgress.show(context);
			if(progress!=null)
			{
				progress.setText(R.string.deling);
			}
			Runnable runnable=new Runnable() {
				@Override
				public void run() {
					// Removal changes the adapter's lists, so it runs on the UI thread that draws
					// them, after the progress dialog shows; the handler then refreshes the list.
					adapter.remove();
					handler.sendEmptyMessage(0);
				}
			};
			handler.post(runnable);
			break;
		}
	}

	// 删除完成后刷新界面
	private Handler handler = new Handler()
	{
		// When no groups are left, the edit button is hidden, the empty view is shown, and the
		// back button returns in place of title_left.
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			// Set after every deletion.
			DownLoadManagerActivity.isRefresh=true;
			title_add.setVisibility(adapter.getGroupCount() < 1 ? View.GONE : View.VISIBLE);
			ll_empty.setVisibility(adapter.getGroupCount() < 1 ? View.VISIBLE : View.GONE);
			if(adapter.getGroupCount() < 1)
			{
				title_back.setVisibility(View.VISIBLE);
				title_left.setVisibility(View.GONE);
			}
			Tools.dimissDialog(DialogProgress.mInstance);
		}
	};
	/**
	 * Free space comes from external storage when it is available, otherwise from internal
	 * storage. Unlike the download dialog, there is no size comparison: delete is enabled only
	 * when adapter.isCheck() is true.
	 */
	public void setSpace() {

		long space;
		if(FileSizeUtil.externalMemoryAvailable())
		{
			space = FileSizeUtil.getAvailableExternalMemorySize();
		}else
		{
			space=FileSizeUtil.getAvailableInternalMemorySize();
		}

		long size = adapter.getCheckSize();

		tv_space.setText(String.format("已选择%s,可用空间%s", FileSizeUtil.formatFileSize(size, false), FileSizeUtil.formatFileSize(space, false)));
		int id = (adapter.isCheck()==false) ? R.drawable.btn_four_full_shape : R.drawable.btn_red_shape;
		tv_del.setBackgroundResource(id);
		tv_del.setEnabled(adapter.isCheck());

	}

	@Override
	protected void onStop() {
		super.onStop();
		onDestory();
	}

	private void onDestory()
	{
		// Drops the adapter and database references, then dismisses and clears the shared
		// instance.
		adapter=null;
		dBservice=null;
		if (mInstance != null)
		{
			Tools.dimissDialog(mInstance);
			mInstance = null;

		}
	}




}
