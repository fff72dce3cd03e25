/*
 * Lists MessegeInfo entries as message rows. Each row shows the sender, the formatted send time,
 * the text, an avatar chosen by sender, and a "see info" link only when the message has a url. The
 * list passed in is held by reference: del removes from it or drops it entirely and notifies, and
 * getData hands that same list back to callers.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.MessegeInfo;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.TimeTools;

import java.util.List;

public class MessegeAdapter extends BaseAdapter {
	private final Context context;
	private List<MessegeInfo> data;
	public MessegeAdapter(Context context, List<MessegeInfo> messege) {
		data=messege;
		this.context=context;
	}
	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}
	/**
	 * An id of 0 drops the whole list, so getCount becomes 0. Otherwise only the first message
	 * with a matching id is removed. When nothing matches, the adapter still notifies observers.
	 */
	public void del(int id){
		if(id==0){
			data=null;
			notifyDataSetChanged();
			return;
		}
		if(data!=null)
			for(int i=0;i<data.size();i++){
				if(data.get(i).id==id){
					data.remove(i);
					notifyDataSetChanged();
					return;
				}
			}	
		notifyDataSetChanged();
	}
	public List<MessegeInfo> getData(){
		return data;
	}
	@Override
	public MessegeInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.list_item_messege, null);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_messege=(TextView)convertView.findViewById(R.id.tv_messege);
			holder.tv_see_info=(TextView)convertView.findViewById(R.id.tv_see_info);
			holder.img_header=(ImageView)convertView.findViewById(R.id.img_header);
			holder.tv_nomore=(TextView)convertView.findViewById(R.id.tv_nomore);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Every row shows its message; the last one also shows the "no more" footer below it.
		holder.tv_name.setText(getItem(position).fromer);
		// Multiplying sendtime by a long literal does the product in long arithmetic, so
		// 1500000000 becomes 1500000000000 without int overflow.
		holder.tv_time.setText(TimeTools.format4(getItem(position).sendtime*1000l));
		holder.tv_messege.setText(getItem(position).message);
		// Messages from one fixed sender name get one avatar, and every other sender gets the
		// second.
		holder.img_header.setImageResource("开课吧".equals(getItem(position).fromer)?R.drawable.img_mymsg_mhxy:R.drawable.img_mymsg_xst);
		holder.tv_see_info.setVisibility(StringTools.isEmpty(getItem(position).url)?View.GONE:View.VISIBLE);
		holder.tv_nomore.setVisibility(position!=data.size()-1?View.GONE:View.VISIBLE);
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_name,tv_time,tv_messege,tv_see_info,tv_nomore;
		ImageView img_header;
	}

	
}
