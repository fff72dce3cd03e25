/*
 * Binds SearchKCInfo search results into list_item_search_kecheng rows for ListBaseAdapter, which
 * supplies mDataList and the SuperViewHolder view lookups. Each row shows the title, description
 * and course type, loads the picture when present, and opens a course screen on click.
 */
package com.evnodor.kaikeba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.CouresActivity;
import com.evnodor.kaikeba.H5CouresInfoActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.fragment.ListBaseAdapter;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.SearchKCInfo;

public class KeChengDataAdapter extends ListBaseAdapter<SearchKCInfo> {
	Context context;

	public KeChengDataAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_search_kecheng;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, int position) {
		// Declared final so the click listener created below captures this row's item.
		final  SearchKCInfo model = mDataList.get(position);
		TextView tv_title = holder.getView(R.id.tv_title);
		TextView tv_des = holder.getView(R.id.tv_des);
		TextView tv_type = holder.getView(R.id.tv_type);
		ImageView img = holder.getView(R.id.iv_imag);
		tv_title.setText(model.titleNew);
		tv_des.setText(model.descriptionNew);
		if(model.pic!=null){
			ImageLoader.getInstance().loadImage(model.pic,img,true);
		}
		tv_type.setText(model.coursetype);
		holder.getView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Rows whose coursetype equals one fixed label open H5CouresInfoActivity; all
				// others open CouresActivity.
				if(model.coursetype.equals("体系课")) {
					intent = new Intent(context,H5CouresInfoActivity.class);
				}
				else {
					intent = new Intent(context,CouresActivity.class);
				}
				// Both screens get the course id and title under H5CouresInfoActivity's keys. The
				// constructor's context must be an Activity, because it is cast to one to start
				// the screen.
				intent.putExtra(H5CouresInfoActivity.Coures_ID,model.courseid);
				intent.putExtra(H5CouresInfoActivity.Coures_Name,model.titleNew);
				((Activity)context).startActivity(intent);
			}
		});

	}


}
