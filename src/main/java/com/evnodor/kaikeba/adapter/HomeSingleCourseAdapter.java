/*
 * Adapts a list of MyCourseinfo into half-screen course cards for an AdapterView. Each card is
 * inflated once and its views are cached in a ViewHodler tag. The card is resized so the rounded
 * cover image and the bottom text area share one width. getView then rebinds the title, duration,
 * lesson count, progress and cover on every call. clear empties and drops the list and notifies,
 * after which getCount reports 0.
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
import com.evnodor.kaikeba.model.MyCourseinfo;
import com.evnodor.kaikeba.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeSingleCourseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This initial empty list is replaced by the constructor's argument, which may be null;
	 * getCount guards against that.
	 */
	private List<MyCourseinfo> child_text_array = new ArrayList<MyCourseinfo>();
	private ImageLoader imageLoader;
	public HomeSingleCourseAdapter(Context context, List<MyCourseinfo> child_text_array) {
		mContext=context;
		this.child_text_array=child_text_array;
		imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return child_text_array!=null?child_text_array.size():0;
	}

	@Override
	public Object getItem(int position) {
		return child_text_array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void clear(){
		if(child_text_array!=null){
			child_text_array.clear();
			child_text_array=null;
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.list_my_course, null);
			hodler=new ViewHodler();
			hodler.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			hodler.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
			hodler.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			hodler.rl_bottom=(RelativeLayout)convertView.findViewById(R.id.rl_bottom);
			hodler.img=(RoundImageView)convertView.findViewById(R.id.img);
			hodler.tv_progress=(TextView)convertView.findViewById(R.id.tv_progress);
			hodler.v1=convertView.findViewById(R.id.v1);
			ViewGroup.LayoutParams linearParams = hodler.img.getLayoutParams();
			// The width is half the screen minus 50. At a width of 1080 the card is 490 wide and
			// 490*9/16 = 275 high in integer math, a 16:9 cover.
			linearParams.width = MyApplication.width/2-50;
			linearParams.height= linearParams.width*9/16;  
			hodler.img.setLayoutParams(linearParams);
			hodler.img.setImageResource(R.drawable.bg_course_defult_shape);
			
			
			// The bottom text area gets the same width as the image so the two line up.
			ViewGroup.LayoutParams linearParams2 = hodler.rl_bottom.getLayoutParams();
			linearParams2.width = MyApplication.width/2-50;
			hodler.rl_bottom.setLayoutParams(linearParams2);
			
			convertView.setTag(hodler);
			
		}else{
			hodler=(ViewHodler)convertView.getTag();
		}
		hodler.tv_name.setText(child_text_array.get(position).title);
		hodler.tv_time.setText(child_text_array.get(position).longtime+"分钟");
		hodler.tv_number.setText(child_text_array.get(position).hours+"课时");
		hodler.img.setType(RoundImageView.TYPE_ROUND);
		hodler.img.setBorderRadius(4);
		imageLoader.loadImage(child_text_array.get(position).pic,hodler.img,true);
		hodler.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		hodler.tv_progress.setText("已学"+child_text_array.get(position).progress+"%");
		// The divider v1 is hidden only on the last row. The else branch is needed because a
		// reused view may still carry GONE from an earlier last-row position.
		if(position==child_text_array.size()-1)
		hodler.v1.setVisibility(View.GONE);
		else hodler.v1.setVisibility(View.VISIBLE);
		return convertView;
	}
	private class ViewHodler{
		private RoundImageView img;
		private TextView tv_name,tv_time,tv_number,tv_progress;
		private RelativeLayout rl_bottom;
		private View v1;
	}
	

}
