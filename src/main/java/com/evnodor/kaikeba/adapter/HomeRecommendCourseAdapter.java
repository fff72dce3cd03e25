/*
 * Feeds an AdapterView with recommended-course rows built from a list of HomeCourseinfo. getView
 * inflates a row once, caches its views in a ViewHodler stored as the row's tag, and on reuse only
 * rebinds the text and the cover image through the shared ImageLoader. setData first calls clear,
 * which empties the old list and the image cache, then assigns the new list and notifies
 * observers.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.HomeCourseinfo;

import java.util.List;

public class HomeRecommendCourseAdapter extends BaseAdapter {
	private List<HomeCourseinfo> data;
	private Context mContext;
	private ImageLoader imageLoader;
	public HomeRecommendCourseAdapter(Context context, List<HomeCourseinfo> homeCourseinfos) {
		mContext=context;
		data=homeCourseinfos;
		imageLoader=ImageLoader.getInstance();
	}
	/**
	 * The old list is emptied in place before the new one is assigned, so any other holder of that
	 * list sees it empty.
	 */
	public void setData(List<HomeCourseinfo> homeCourseinfos){
		clear();
		data=homeCourseinfos;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data!=null?data.size():0;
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
	 * Leaves data null so getCount returns 0; the image cache is cleared only when there was a
	 * list to drop.
	 */
	public void clear(){
		if(data!=null){
			data.clear();
			data=null;
			imageLoader.clearCache();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.list_item_home_recommend_course, null);
			hodler=new ViewHodler();
			hodler.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			hodler.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
			hodler.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
			hodler.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			hodler.img=(ImageView)convertView.findViewById(R.id.img);
			// The size is fixed only when a row is inflated, and recycled rows keep it. At a
			// screen width of 1080 the image is 1050 wide and 1050*198/580 = 358 high in integer
			// math.
			ViewGroup.LayoutParams linearParams = hodler.img.getLayoutParams();
			linearParams.width = MyApplication.width-30;
			linearParams.height= linearParams.width*198/580;  
			hodler.img.setLayoutParams(linearParams);
			hodler.img.setImageResource(R.drawable.bg_course_defult_shape);
			convertView.setTag(hodler);
		}else{
			hodler=(ViewHodler)convertView.getTag();
		}
		hodler.tv_name.setText(getItem(position).name);
		hodler.tv_time.setText(getItem(position).longtime+"分钟");
		hodler.tv_number.setText(getItem(position).hours+"课时");
		hodler.tv_money.setText(getItem(position).salaryRange);
		imageLoader.loadImage(data.get(position).bigPic,hodler.img,true);
		return convertView;
	}
	private class ViewHodler{
		private ImageView img;
		private TextView tv_name,tv_money,tv_time,tv_number;
	}

}
