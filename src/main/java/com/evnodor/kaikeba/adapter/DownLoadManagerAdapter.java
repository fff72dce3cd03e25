/*
 * Shows SQL_Coures_info rows in a download management list: course name, download count, total
 * size and cover image. getView inflates list_item_down_load_manager for new rows only, and at
 * that point it sizes and styles the cover and caches the child views in a ViewHodler tag. setData
 * swaps the whole list and calls notifyDataSetChanged so the list redraws.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.sqlite.SQL_Coures_info;
import com.evnodor.kaikeba.utils.FileSizeUtil;
import com.evnodor.kaikeba.view.RoundImageView;

import java.util.List;

public class DownLoadManagerAdapter extends BaseAdapter {
	private Context mContext;
	private List<SQL_Coures_info> data;
	private ImageLoader imageLoader ;
	public DownLoadManagerAdapter(Context mContext, List<SQL_Coures_info> data) {
		this.mContext = mContext;
		this.data = data;
		imageLoader=ImageLoader.getInstance();
	}

    /**
     * The new list reference replaces the old one. Passing null empties the view, because getCount
     * returns 0 for null.
     */
    public void setData(List<SQL_Coures_info> data) {
        this.data = data;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public SQL_Coures_info getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_down_load_manager, null);
			hodler=new ViewHodler();
			hodler.tv_coures_name = (TextView) convertView.findViewById(R.id.tv_coures_name);
			hodler.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			hodler.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			hodler.img=(RoundImageView)convertView.findViewById(R.id.img);
			// 16:9 cover at a third of the screen width
			ViewGroup.LayoutParams layoutParams = hodler.img.getLayoutParams();
			// MyApplication.width 1080 gives a width of 360 and a height of 3240 / 16 = 202. The
			// multiply comes before the integer division, so precision is only lost once.
			layoutParams.width = MyApplication.width / 3;
			layoutParams.height = layoutParams.width * 9/ 16;
			hodler.img.setLayoutParams(layoutParams);
			// Radius 0 with TYPE_ROUND gives square corners. Like the size, it is applied only
			// once, when the row is first inflated.
			hodler.img.setBorderRadius(0);
			hodler.img.setType(RoundImageView.TYPE_ROUND);
			// The placeholder is set at inflation only; reused rows do not get it again before
			// loadImage.
			hodler.img.setImageResource(R.drawable.bg_course_defult_shape);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// getItem is called for each field rather than once, and every call reads the same
		// position from data.
		hodler.tv_coures_name.setText(getItem(position).name);


		// %d requires number to be an integral type; 3 gives "已下载3课程".
		hodler.tv_number.setText(String.format("已下载%d课程",getItem(position).number));
		// size goes through FileSizeUtil.formatFileSize with true as the second argument.
		hodler.tv_size.setText(FileSizeUtil.formatFileSize(getItem(position).size,true));
		imageLoader.loadImage(getItem(position).pic,hodler.img, true);
		return convertView;
	}

	/**
	 * Holds the row's three text views and cover so reused rows skip findViewById.
	 */
	private class ViewHodler {
		private TextView tv_coures_name,tv_number,tv_size;
		private RoundImageView img;
	}
}
