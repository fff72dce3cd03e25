/*
 * Shows live rooms in the shared list_my_course_tixi row layout through ListBaseAdapter. Each row
 * is marked as live or not yet started, and the progress views that this layout also carries are
 * hidden.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.fragment.ListBaseAdapter;
import com.evnodor.kaikeba.model.outmodel.LiveRoomOutModel;

public class LiveRoomAdapter extends ListBaseAdapter<LiveRoomOutModel> {
	Context context;

	public LiveRoomAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_my_course_tixi;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, int position) {
		final LiveRoomOutModel model = mDataList.get(position);
		TextView tv_title = holder.getView(R.id.tv_name);
		TextView tv_des = holder.getView(R.id.tv_description);
		TextView tv_progress = holder.getView(R.id.tv_progress);
		ProgressBar progress = holder.getView(R.id.progressBar);
		TextView tv_status = holder.getView(R.id.tv_status);
		tv_status.setVisibility(View.VISIBLE);
		// Text and colour are set in both branches, so a row's status never depends on what it
		// showed before. The status is red when isLiveing is true and white otherwise.
		if(model.isLiveing()){
			tv_status.setText("直播进行中");
			tv_status.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			tv_status.setTextColor(context.getResources().getColor(R.color.white));
			tv_status.setText("直播未开始");
		}

		tv_title.setText(model.getName());
		// Strips paragraph tags from the description; for example "<p>Intro</p>" becomes "Intro".
		tv_des.setText(model.getDesc().replaceAll("<p>","").replaceAll("</p>",""));
		tv_progress.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);

	}
}
