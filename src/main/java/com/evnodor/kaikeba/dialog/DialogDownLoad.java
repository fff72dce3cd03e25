/*
 * Shows a course's nodes as a checkable list and queues the checked ones for video download.
 * show() keeps one shared instance in mInstance and sets data and courseid before showing, because
 * showing runs onCreate, which builds the adapter from data. Each selection change calls setSpace,
 * which compares the checked size with free external storage and enables or disables the download
 * button. Download first asks for storage permission, then fetches the parent node info and, on a
 * worker thread, builds one VideoInfo per checked node for the download manager. The handler then
 * reports the outcome by network type and closes the dialog.
 */
package com.evnodor.kaikeba.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.MainActivity;
import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.DownLoadAdapter;
import com.evnodor.kaikeba.model.NodeInfo;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.model.outmodel.NodeInfoOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.FileSizeUtil;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 下载课程视频界面
 * 
 *
 */
public class DialogDownLoad extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener
{

	private Activity context;

	private TextView tv_down_load;

	private ListView listView;

	private DownLoadAdapter adapter;
	
	/**
	 * Shared instance: show() replaces it, and onDestory() dismisses it and sets it to null.
	 */
	public static DialogDownLoad mInstance;

	/**
	 * The node list passed to show(); it backs the adapter and is cleared once the download has
	 * been queued.
	 */
	private List<NodeInfo> data;

	private TextView title_name;
	private TextView title_add;

	private ImageView title_back;
	private TextView tv_space;

	/**
	 * Tracks the select-all toggle so that title_add shows the matching label.
	 */
	private boolean isAll = false;

	private MyVolley volley;

	//视频下载管理器
	private VideoDownLoadManeger download;

	/**
	 * Course id used in the node request path.
	 */
	private int courseid;
	
	//数据请求数据管理器
	private DataManager dataManager;


	public DialogDownLoad(Activity context, int theme) {
		super(context, theme);
		this.context = context;
		volley = MyVolley.getInstance(context);
		download=VideoDownLoadManeger.getInstance(context);
	}

	/**
	 * Any earlier dialog is dismissed first. If any step throws, mInstance is cleared and null is
	 * returned.
	 */
	public static DialogDownLoad show(Activity context, List<NodeInfo> data,int courseid){
		try
		{
			Tools.dimissDialog(mInstance);
			mInstance = new DialogDownLoad(context, R.style.ThemeWHITE);
			mInstance.data = data;
			mInstance.courseid = courseid;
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
		setContentView(R.layout.dialog_down_load);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);

		dataManager=DataManager.getInstance(context);
		
		title_name = (TextView) findViewById(R.id.title_content);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);

		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(this);


		title_name.setText(R.string.down_load);
		title_add.setText(R.string.all_chooes);

		listView = (ListView) findViewById(R.id.list);
		tv_space = (TextView) findViewById(R.id.tv_space);
		tv_down_load = (TextView) findViewById(R.id.tv_down_load);
		tv_down_load.setOnClickListener(this);

		// The adapter must exist before setSpace() below, which reads its checked size.
		adapter = new DownLoadAdapter(context, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		setSpace();
		initData();
	}
	
	private void initData() {
		TextView top = ((TextView) findViewById(R.id.tv_view_top));
		top.setBackgroundColor(Color.WHITE);
		// The top strip is given the status bar's height so the content starts below it.
		ParmarsUtils.setViewHeight(top, StatusBarUtil.getStatusBarHeight(getContext()));
		StatusBarUtil.setDialogStatusTextColorDark(this);
	}
	

	protected void onResume() {
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The comparison is strict, so a checked size equal to the free space still counts as "not
	 * enough space" and disables the button. When there is room, the button's state follows
	 * adapter.isEmpty().
	 */
	public void setSpace() {

		long space = FileSizeUtil.getAvailableExternalMemorySize();

		long size = adapter.getCheckSize();

		if (size < space) {
			tv_space.setText(String.format("已选择%s,可用空间%s", FileSizeUtil.formatFileSize(size, false), FileSizeUtil.formatFileSize(space, false)));
			tv_space.setTextColor(context.getResources().getColor(R.color.one_level));
			int id = adapter.isEmpty() ? R.drawable.btn_four_full_shape : R.drawable.btn_blue_btn_selected;
			tv_down_load.setBackgroundResource(id);
			tv_down_load.setEnabled(!adapter.isEmpty());
		} else {
			tv_space.setText(String.format("已选择%s,可用空间%s,空间不足", FileSizeUtil.formatFileSize(size, false), FileSizeUtil.formatFileSize(space, false)));
			tv_space.setTextColor(context.getResources().getColor(R.color.red_text));
			tv_down_load.setBackgroundResource(R.drawable.btn_four_full_shape);
			tv_down_load.setEnabled(false);

		}

	}

	/**
	 * Runs after every checked video has been queued. On Wi-Fi, or on mobile data when downloading
	 * over mobile is allowed, it shows a tip, clears data and closes. Otherwise it shows an alert:
	 * OK clears data and closes, and the settings button leaves this dialog open and sets isGoMore
	 * before calling GoMain.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			if (NetworkUtils.isWifiConnected(context))
			{
				TipsToast.showTips(context,R.string.down_load_ready,R.string.down_load_ready_tip);
				data.clear();
				dismiss();
			} else {
				//判断用户是否允许广域网的下载
				if(!dataManager.isAllowDownLoad())
				{
					DialogCustomAlert_Title.getIstance(
							context,
							Tools.String(context, R.string.add_success),
							Tools.String(context, R.string.is_3G_down_load),
							Tools.String(context, R.string.ok),
							Tools.String(context, R.string.change_setting), true,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
									data.clear();
									dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//导航设置界面
										Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
										MainActivity.isGoMore=true;
										((MyApplication)context.getApplicationContext()).GoMain();
								}
							});
					
				}else
				{
					TipsToast.showTips(context,R.string.wenxin_tip,R.string.down_load_yidong_tip);
					data.clear();
					dismiss();
				}
				
			}
		}
	};


	// 添加下载资源
	private void getNodeFatherInfo()
	{
		// progress can be null; every later dimissDialog call receives it either way.
		DialogProgress progress = DialogProgress.show(context);
		if (progress != null) {
			progress.setText(R.string.down_load_readying);
		}
		// Only the first node's id goes in the path. The returned parent fields (name, pic, title,
		// subid, subtitle) are copied into every queued video.
		volley.quest(MyVolley.GET,String.format("/v2/courses/%s/nodes/%s",courseid,data.get(0).nodeid), null, null, false, context,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response)
					{
						final NodeInfoOutModel out=MapperUtil.JsonToT(context, response.toString(), NodeInfoOutModel.class);
						if(Tools.isOK(context, out,false))
						{
							final List<NodeInfo> checkedData = adapter.getCheckData();
							// With no parent data or no checked nodes, nothing is queued and only
							// the progress dialog is closed.
							if(out.data == null || checkedData == null)
							{
								Tools.dimissDialog(progress);
								return;
							}
							new Thread()
							{
								public void run() {
									// Worked out once before the loop. On mobile data with mobile
									// downloading not allowed, each video gets downloadstate 1;
									// otherwise each gets 0.
									boolean ErrorInternet=(!NetworkUtils.isWifiConnected(context) && !dataManager.isAllowDownLoad());
									for (int i = 0; i < checkedData.size(); i++)
									{
										// Display title is Tools.toDecimal(index) followed by a
										// space and the node title.
										VideoInfo 	videoinfo= new VideoInfo(out.data.name, out.data.pic, checkedData.get(i).nodeid, out.data.title, out.data.subid, out.data.subtitle,
												Tools.toDecimal(checkedData.get(i).index)+" "+ checkedData.get(i).title, checkedData.get(i).vid, checkedData.get(i).duration, checkedData.get(i).filesize, 1, 0, 0);
										videoinfo.downloadstate=ErrorInternet?1:0;
										download.DownLoad(videoinfo);
									}
									//启动所有下载
									download.start();
									// The result is reported through the handler rather than
									// directly from this worker thread.
									handler.sendEmptyMessage(0);
									Tools.dimissDialog(progress);
								};
							}.start();

						}
						else
						{
							Tools.dimissDialog(progress);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Tools.dimissDialog(progress);
					}
				});


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The current isAll decides whether to check all or clear all; setSpace runs before the
		// flag flips.
		case R.id.title_add:
			if(isAll)
			{
				adapter.check_not_All();
			}else
			{
				adapter.check_All();
			}
			setSpace();
			isAll = !isAll;
			title_add.setText(isAll ? R.string.all_not_chooes : R.string.all_chooes);
			break;
		case R.id.title_back:
			dismiss();
			break;
		case R.id.tv_down_load:

			// The download starts only once WRITE_EXTERNAL_STORAGE is granted; if it is refused, a
			// tip asks the user to enable it.
			PermissionsUtil.requestPermission(context, new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					getNodeFatherInfo();
				}

				@Override
				public void permissionDenied(@NonNull String[] permissions) {
					TipsToast.showTips(context,0,R.string.open_save_permission);
				}
			}, Manifest.permission.WRITE_EXTERNAL_STORAGE);



			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.check_id(position);
		setSpace();
		// Keeps isAll in step after one row is toggled. isEmpty is tested second, so if both tests
		// hold, the "select all" label wins.
		if (adapter.isAll()) {
			isAll = true;
			title_add.setText(R.string.all_not_chooes);
		}
		if (adapter.isEmpty()) {
			isAll = false;
			title_add.setText(R.string.all_chooes);
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Stopping any instance clears the shared static instance.
		onDestory();
	}

	public static void onDestory()
	{
		if (mInstance != null)
		{
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
