/*
 * Shows the user's enrolled courses, one row for each MyCourseinfo in the constructor's list, with
 * the title, length in minutes, lesson count, a progress bar and progress text. The background
 * artwork is chosen from keywords in the course title. clear empties that list and drops it, after
 * which getCount returns 0.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.MyCourseinfo;
import com.evnodor.kaikeba.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页课程适配器
 * 
 */

public class HomeCourseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The empty ArrayList is replaced by the constructor's list, which is kept itself rather than
	 * copied.
	 */
	private List<MyCourseinfo> child_text_array = new ArrayList<MyCourseinfo>();
	private ImageLoader imageLoader;

	public HomeCourseAdapter(Context mContext, List<MyCourseinfo> children_text_array) {
		this.mContext = mContext;
		this.child_text_array = children_text_array;

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return child_text_array == null ? 0 : child_text_array.size();
	}

	@Override
	public Object getItem(int position) {
		return child_text_array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Also empties the caller's list, since it is the same object, then nulls the field so
	 * getCount reports 0; later calls do nothing.
	 */
	public void clear() {
		if (child_text_array!=null) {
			child_text_array.clear();
			child_text_array = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 使用ViewHodler复用控件，减少findViewById的开销
		ViewHodler hodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_my_course_tixi, null);
			hodler = new ViewHodler();

			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
			hodler.img = (RoundImageView) convertView.findViewById(R.id.img);
			hodler.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			hodler.img_bg = (ImageView) convertView.findViewById(R.id.img_bg);
			hodler.rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			hodler.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
			hodler.tv_des = (TextView) convertView.findViewById(R.id.tv_description);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		hodler.tv_name.setText(child_text_array.get(position).title);
		hodler.tv_time.setText(child_text_array.get(position).longtime+"分钟");
		hodler.tv_number.setText(child_text_array.get(position).hours+"课时");
		// progress is text and must parse as an int, or parseInt throws NumberFormatException; for
		// example, "45" fills the bar to 45 and shows 已学45%.
		hodler.progressBar.setProgress(Integer.parseInt(child_text_array.get(position).progress));
		hodler.tv_progress.setText("已学"+child_text_array.get(position).progress+"%");

		// A null oneword leaves the description text as it was in a reused row.
		if (child_text_array.get(position).oneword!=null) {
			hodler.tv_des.setText(child_text_array.get(position).oneword);
		}

		// Checked in order: 产品 selects pm, uxd selects uxd, and 工程师 or anything else selects web.
		// Matching is case-sensitive, so "UXD" falls through to web.
		if (child_text_array.get(position).title.contains("产品")) {
			hodler.img_bg.setImageResource(R.drawable.pm);
		} else if (child_text_array.get(position).title.contains("uxd")) {
			hodler.img_bg.setImageResource(R.drawable.uxd);
		} else if (child_text_array.get(position).title.contains("工程师")) {
			hodler.img_bg.setImageResource(R.drawable.web);
		} else {
			hodler.img_bg.setImageResource(R.drawable.web);
		}

		return convertView;
	}

	private class ViewHodler {
		private TextView tv_name, tv_time, tv_number,tv_des,tv_progress;
		private ImageView img_bg;
		private RelativeLayout rl_bottom;
		private RoundImageView img;
		private RelativeLayout rl_pic;
		private ProgressBar progressBar;
	}

}
