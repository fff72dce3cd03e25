/*
 * Binds a list of ModuleInfo entries to rows of the item_expandable layout. getView reuses
 * recycled rows through a ViewHodler kept as the view tag. It then fills, in order, the type label
 * and left icon, the status text and color through showStatus, the cover image, a numbered title
 * and a progress count. The purchase type, study level and group position are fixed at
 * construction and shared by every row. buy_type and study_level only matter for rows whose type
 * is not 0.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.ModuleInfo;

import java.util.List;

public class CouresInfoItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<ModuleInfo> data;
	private ImageLoader imageLoader;
	/**
	 * Fixed for the adapter's lifetime; groupPosition becomes the first part of every row's number
	 * prefix.
	 */
	private int buy_type,study_level,groupPosition;
	public CouresInfoItemAdapter(Context mContext, List<ModuleInfo> data,int buy_type,int study_level,int groupPosition) {
		this.mContext = mContext;
		this.data = data;
		this.buy_type=buy_type;
		this.study_level=study_level;
		this.groupPosition=groupPosition;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView have no null guard of their own.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		// A new row inflates the layout and caches its child views in a holder set as the tag. A
		// recycled row takes its holder back. Because holders are reused, each field filled below
		// overwrites whatever the previous item left there.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expandable, null);
			hodler.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			hodler.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			hodler.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			hodler.iv_img = (ImageView) convertView.findViewById(R.id.iv_imag);
			hodler.tv_stat=(TextView) convertView.findViewById(R.id.tv_stat);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		ModuleInfo info=data.get(position);
		// Type 0 rows are course study and take their status from status. Any other type is
		// treated as a training task whose status comes from p_status, combined with the purchase,
		// redo and job flags.
		if(info.type==0){
			hodler.tv_type.setText(R.string.coures_study);
			setDrawable(hodler.tv_type, R.drawable.ic_courseindex_kc);
			showStatus(hodler.tv_status, 0, info.status, info.p_score, info.hasJob, info.isRedo);
		}else{
			hodler.tv_type.setText(R.string.training_task);
			setDrawable(hodler.tv_type, R.drawable.ic_courseindex_sx);
			showStatus(hodler.tv_status, 1, info.p_status, info.p_score, info.hasJob, info.isRedo);
		}
		imageLoader.loadImage(data.get(position).pic, hodler.iv_img,true);
		// The item number is 1-based: groupPosition 3, position 0 and title T give "3-1 T".
		hodler.tv_content.setText(groupPosition+"-"+(position+1)+" "+info.title);
		// The count adds the v_ and e_ fields: v_actual 2 and e_actual 1 over v_total 4 and
		// e_total 2 shows "3/6". Other types clear the text so a recycled row does not keep an old
		// count.
		int total=info.v_total+info.e_total;
		int actual=info.v_actual+info.e_actual;
		if(info.type==0){
			hodler.tv_stat.setText(actual+"/"+total);
		}else{
			hodler.tv_stat.setText("");
		}
		
		return convertView;
	}
	/**
	 * The drawable is sized to its minimum dimensions first, because setCompoundDrawables uses the
	 * drawable's existing bounds.
	 */
	public void setDrawable(TextView view, int ic) {
		Drawable drawable = mContext.getResources().getDrawable(ic);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}
	/**
	 * For type 0, status 0 clears the text, 1 shows red 进行中 and 2 shows green 已完成. Any other value
	 * leaves the view as it was.
	 */
	public void showStatus(TextView tv_status,int type,int status,int score,int hasJob,int isRedo){
		if(type==0){
			switch (status) {
			case 0:
				tv_status.setText("");
				break;
			case 1:
				tv_status.setText("进行中");
				tv_status.setTextColor(mContext.getResources().getColor(R.color.red_text));
				break;
			case 2:
				tv_status.setText("已完成");
				tv_status.setTextColor(mContext.getResources().getColor(R.color.green));
				break;
			}
		}else{
			// For tasks the checks run in priority order. Not enrolled (buy_type 0, or buy_type 1
			// with study_level 1) wins over a redo, and a redo wins over the status value.
			if (buy_type == 0 || (buy_type == 1 && study_level == 1)) {
				tv_status.setText("未报名");
				tv_status
						.setTextColor(mContext.getResources().getColor(R.color.four_level));
			} else if (isRedo == 1) {
				tv_status.setText("被打回");
				tv_status.setTextColor(mContext.getResources().getColor(R.color.red_text));
			} else {
				// Texts for status 1 and 2 depend on hasJob. Statuses 3 and 4 behave the same way:
				// with hasJob 1 they show the score (85 gives "85分"), otherwise 已完成.
				switch (status) {
				case 0:
					tv_status.setText("未开始");
					tv_status.setTextColor(mContext.getResources()
							.getColor(R.color.four_level));
					break;
				case 1:
					tv_status.setText(hasJob == 1 ? "上传作业" : "已开始");
					tv_status.setTextColor(mContext.getResources()
							.getColor(R.color.red_text));
					break;
				case 2:
					tv_status.setText(hasJob ==1?"等待点评":"已完成");
					tv_status.setTextColor(mContext.getResources()
							.getColor(R.color.green));
					break;
				case 3:
					tv_status.setText(hasJob ==1?score+"分":"已完成");
					tv_status.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
					break;
				case 4:
					tv_status.setText(hasJob ==1?score+"分":"已完成");
					tv_status.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
					break;
				}
			}
		}
	}
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHodler {
		private TextView tv_type, tv_status, tv_content,tv_stat;
		ImageView iv_img;
	}
}
