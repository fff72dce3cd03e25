/*
 * Feeds a list of popular courses, showing each HomeCourseinfo's name, lesson count, minutes and
 * picture, with pictures loaded through the shared ImageLoader. setData swaps in a new list after
 * clear has emptied the old one and cleared the image cache, then refreshes the views. Pictures
 * are sized to just under half the screen width, at 16:9.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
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
import com.evnodor.kaikeba.model.HomeCourseinfo;

import java.util.List;

/**
 * 首页热门课程适配器
 * 
 */

public class HomeHotCourseAdapter extends BaseAdapter {
	private Context mContext;
	private List<HomeCourseinfo> data;
	private ImageLoader imageLoader;

	public HomeHotCourseAdapter(Context mContext, List<HomeCourseinfo> data) {
		this.mContext = mContext;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
	}


	/**
	 * clear runs first and empties the list held until now, so passing that same list again
	 * empties it before it is stored.
	 */
	public void setData(List<HomeCourseinfo> children_text_array) {
		this.clear();
		this.data = children_text_array;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public HomeCourseinfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Unlike setData, clear does not notify; a caller that uses it alone must refresh the list
	 * itself.
	 */
	public void clear() {
		if (data!=null) {
			data.clear();
			data = null;
			imageLoader.clearCache();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 使用ViewHodler复用控件，减少findViewById的开销
		ViewHodler hodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_home_hot_course, null);
			hodler = new ViewHodler();

			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
			hodler.img = (ImageView) convertView.findViewById(R.id.img);

			ViewGroup.LayoutParams params = hodler.img.getLayoutParams();
			// The width is half the screen minus 50, and the height keeps 16:9; for example, 1080
			// gives 490 by 275, since integer division drops the fraction.
			params.width = MyApplication.width / 2 - 50;
			params.height = params.width * 9 / 16;
			hodler.img.setLayoutParams(params);
			hodler.img.setImageResource(R.drawable.bg_course_defult_shape);
			ViewGroup.LayoutParams params2 = hodler.rl_bottom.getLayoutParams();
			// The text area below the picture gets the same width, so it lines up with the
			// picture.
			params2.width = MyApplication.width / 2 - 50;
			hodler.rl_bottom.setLayoutParams(params2);
			
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		hodler.tv_name.setText(data.get(position).name);
		hodler.tv_number.setText(data.get(position).hours+"课时");
		hodler.tv_time.setText(data.get(position).longtime+"分钟");
		imageLoader.loadImage(data.get(position).pic, hodler.img, true);
		return convertView;
	}

	private class ViewHodler {
		private TextView tv_name, tv_time, tv_number;
		private RelativeLayout rl_bottom;
		private ImageView img;
	}

}
