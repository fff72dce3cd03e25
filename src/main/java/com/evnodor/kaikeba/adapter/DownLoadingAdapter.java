/*
 * Lists the videos still downloading and lets the user pause, resume or delete them, working with
 * the VideoDownLoadManeger singleton, which tracks the current vid. Each row's icon and circular
 * progress come from the item's percent and downloadstate, and from whether it is the current vid.
 * Tapping a row's image toggles it between waiting (0) and paused (1). Pausing the current item
 * stops the manager, picks the next waiting item through getNextDownload and posts a delayed
 * restart. Check flags on the VideoInfo items drive delete mode, but setState, setAllCheck and
 * setCheck do not call notifyDataSetChanged, so callers must refresh the list.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.view.RoundImageView;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class DownLoadingAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	// 正在下载的视频列表
	private List<VideoInfo> data;

	private ImageLoader imageLoader;
	private VideoDownLoadManeger downLoadManeger;
	/**
	 * Public so callers can read the mode; getView shows the check icons only while it is true.
	 */
	public boolean isDel = false;

	/**
	 * True while no delayed restart is pending; onClick clears it and runnable sets it again.
	 */
	private boolean isLoad = true;

	public DownLoadingAdapter(Context mContext, List<VideoInfo> data) {

		this.data = data;
		imageLoader = ImageLoader.getInstance();
		downLoadManeger = VideoDownLoadManeger.getInstance(mContext);
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Locations at or past the end are ignored. When the item is the current vid, it is removed
	 * before reDownLoad runs, so the manager restarts from a list without it.
	 */
	public void del(int location) {
		if (data != null && location < data.size()) {
			PolyvDownloaderManager.clearPolyvDownload(data.get(location).vid, data.get(location).bitrate);

			if (data.get(location).getVid().equals(downLoadManeger.getNow_vid())) {
				data.remove(location);
				downLoadManeger.reDownLoad();
			} else {
				data.remove(location);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Changing mode clears every check flag; the caller must refresh the list afterwards.
	 */
	public void setState(boolean isDel) {
		this.isDel = isDel;
		if (data != null) {
			for (VideoInfo videoInfo : data) {
				videoInfo.isCheck = false;
			}
		}
	}

	/**
	 * Returns true only when every item is checked; a null or empty list also gives true.
	 */
	public boolean isAll() {
		if (data != null) {
			for (VideoInfo videoInfo : data) {
				if (!videoInfo.isCheck) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true when nothing is checked, however many rows exist.
	 */
	@Override
	public boolean isEmpty() {
		if (data != null) {
			for (VideoInfo videoInfo : data) {
				if (videoInfo.isCheck) {
					return false;
				}
			}
		}
		return true;
	}

	public int getCheckCount() {
		int sum = 0;
		if (data != null) {
			for (VideoInfo videoInfo : data) {
				if (videoInfo.isCheck) {
					sum++;
				}
			}
		}
		return sum;
	}

	public void setAllCheck(boolean isCheck) {
		if (data != null) {
			for (VideoInfo videoInfo : data) {
				videoInfo.isCheck = isCheck;
			}
		}
	}

	/**
	 * Toggles one item's check flag without redrawing; location must be in range, or get throws.
	 */
	public void setCheck(int location) {
		if (data != null) {
			data.get(location).isCheck = !data.get(location).isCheck;
		}
	}

	@Override
	public VideoInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static, so every instance shares it; getView reassigns it on each call before it reads any
	 * field.
	 */
	private static ViewHolder holder;

	public class ViewHolder {
		public TextView tv_coures_name;
		public TextView tv_node_name;
		public TextView tv_module_name;
		public RelativeLayout ll_item;
		public RelativeLayout rl_img;
		private CircularProgressBar pb;
		public ImageView img_check, img_pause;
		public RoundImageView img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_down_loading, null);
			holder.tv_node_name = (TextView) convertView.findViewById(R.id.tv_node_name);
			holder.tv_coures_name = (TextView) convertView.findViewById(R.id.tv_coures_name);
			holder.tv_module_name = (TextView) convertView.findViewById(R.id.tv_module_name);

			holder.pb = (CircularProgressBar) convertView.findViewById(R.id.pb);
			holder.img_pause = (ImageView) convertView.findViewById(R.id.img_pause);
			holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);

			holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
			holder.ll_item = (RelativeLayout) convertView.findViewById(R.id.ll_item);
			holder.img = (RoundImageView) convertView.findViewById(R.id.img);

			ViewGroup.LayoutParams params = holder.rl_img.getLayoutParams();
			ViewGroup.LayoutParams params_img = holder.img.getLayoutParams();
			// The image box is 4/15 of the screen width with a 16:9 height; for example, a width
			// of 1080 gives 288 by 162.
			params.width = MyApplication.width * 4 / 15;
			params.height = params.width * 9 / 16;
			params_img.width = MyApplication.width * 4 / 15;
			params_img.height = params.width * 9 / 16;
			holder.rl_img.setLayoutParams(params);
			holder.img.setLayoutParams(params_img);
			holder.img.setBorderRadius(0);
			holder.img.setType(RoundImageView.TYPE_ROUND);
			holder.img.setImageResource(R.drawable.bg_course_defult_shape);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoInfo vi = data.get(position);

		holder.img_check.setVisibility(isDel ? View.VISIBLE : View.GONE);
		holder.img_check.setImageResource(getItem(position).isCheck ? R.drawable.ic_download_select : R.drawable.ic_download_notselect);

		// A finished item shows the same icon as a running one, at full progress. A state-0 item
		// counts as running only when it is the manager's current vid; otherwise it shows as
		// waiting at 0. Any other state shows as paused at 0.
		if (vi.percent >= 100) {
			holder.img_pause.setImageResource(R.drawable.ic_xz_zzxz);
			holder.pb.setProgress(100);
		} else if (vi.downloadstate == 0) {
			if (vi.getVid().equals(downLoadManeger.getNow_vid())) {
				holder.img_pause.setImageResource(R.drawable.ic_xz_zzxz);
				ConnectServer.Print("现在进度条" + getItem(position).percent);

				holder.pb.setProgress(getItem(position).percent);
			} else {
				holder.img_pause.setImageResource(R.drawable.ic_xz_wait);
				holder.pb.setProgress(0);
			}
		} else {
			holder.img_pause.setImageResource(R.drawable.ic_xz_zt);
			holder.pb.setProgress(0);
		}

		// Each bind creates a new listener that holds this item and the row's pause icon, so a
		// recycled row acts on its latest item.
		holder.rl_img.setOnClickListener(new DownloadListener(getItem(position), position, holder.img_pause));

		holder.tv_node_name.setText(getItem(position).nodetitle);
		holder.tv_coures_name.setText(getItem(position).name);
		holder.tv_module_name.setText(getItem(position).subtitle);
		imageLoader.loadImage(getItem(position).pic, holder.img, true);
		return convertView;
	}

	class DownloadListener implements View.OnClickListener {

		private VideoInfo Info;
		private ImageView img;

		private int position;

		public DownloadListener(VideoInfo info, int position, ImageView img) {
			this.Info = info;
			this.position = position;
			this.img = img;
		}

		@Override
		public void onClick(View v) {
			// Taps on finished items are ignored.
			if (Info.percent >= 100) {
				return;
			} // 点击状态 0 在排队等待 1 在暂停中
			if (Info.downloadstate != 0) {
				// 当任务停止的时候是暂停。需要变为等待，并判断当前停止的任务是否要去开始
					Info.downloadstate = 0;
					img.setImageResource(R.drawable.ic_xz_wait);
					// Resuming starts the manager only when nothing is current; otherwise the item
					// waits its turn in the queue.
					if (downLoadManeger.getNow_vid() == null) {
						downLoadManeger.reDownLoad();
					}
			} else {
				// 当任务开始的时候是等待，需要变为暂停
					Info.downloadstate = 1;
					img.setImageResource(R.drawable.ic_xz_zt);
				// Pausing the current item, or pausing while none is current, stops the running
				// transfer. A restart is scheduled after 5000 ms. isLoad lets only one restart be
				// pending at a time. The current download then moves to the next queued item; a
				// paused waiting item leaves the running download current.
				if (Info.getVid().equals(downLoadManeger.getNow_vid()) || downLoadManeger.getNow_vid() == null) {
					downLoadManeger.stop();
					if (isLoad) {
						isLoad = false;
						handler.postDelayed(runnable, 5000);
					}
					getNextDownload();
				}
			}
		}
	}


	/**
	 * Makes the first unfinished item in state 0 current. If none qualifies, now_vid stays
	 * unchanged.
	 */
	private void getNextDownload() {
		if (data != null) {
			int size = data.size();
			for (int i = 0; i < size; i++) {
				if (data.get(i).percent < 100 && data.get(i).downloadstate == 0) {
					downLoadManeger.setNow_vid(data.get(i).getVid());
					return;
				}
			}
		}
	}

	/**
	 * Built without a Looper argument, so it posts runnable to the thread that created the
	 * adapter.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Sets the flag back before restarting, so a later pause can schedule another restart.
			isLoad = true;
			downLoadManeger.reDownLoad();
		}
	};
}
