/*
 * Shows a caller-supplied list of CollectedInfo in list_item_cellected rows, one row per entry.
 * getView inflates a row only when there is no convertView to recycle and caches its child views
 * in a ViewHolder tagged on the row. It then fills the author name, title, introduction, view,
 * reply and like counts, avatar and cover. The adapter keeps the caller's list reference rather
 * than a copy, and getData returns that same reference.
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
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.CollectedInfo;
import com.evnodor.kaikeba.view.RoundImageView;

import java.util.List;

public class CollectedAdapter extends BaseAdapter {

    /**
     * May be null, which getCount treats as an empty list.
     */
    private List<CollectedInfo> data;
    private final Context context;
    private ImageLoader imageLoader;


    public CollectedAdapter(Context context, List<CollectedInfo> data) {
        this.data = data;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * A position of 0 drops the whole list, so getCount returns 0 afterwards. Any other value
     * leaves data unchanged and only triggers a redraw.
     */
    public void del(int p) {
        if (p == 0) {
            data = null;
            notifyDataSetChanged();
            return;
        }
        if (data != null) {
            for(int i=0;i<data.size();i++){
            }
        }
        notifyDataSetChanged();
    }

    public List<CollectedInfo> getData(){
        return data;
    }

    public CollectedInfo getItem(int position) {
        // Has no null or range check, so only pass positions below getCount.
        return data.get(position);
    }

    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever rows shift.
        return position;
    }

    class ViewHolder {
        TextView tv_username;
        TextView tv_title;
        TextView tv_des;
        TextView tv_look_num;
        TextView tv_commend_num;
        TextView tv_like_num;
        RoundImageView img_heard;
        ImageView img_imager;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_cellected, null);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_des = (TextView) view.findViewById(R.id.tv_des);
            holder.tv_look_num = (TextView) view.findViewById(R.id.tv_look_num);
            holder.tv_commend_num = (TextView) view.findViewById(R.id.tv_commend_num);
            holder.tv_like_num = (TextView) view.findViewById(R.id.tv_like_num);
            holder.img_heard = (RoundImageView) view.findViewById(R.id.img_header);
            holder.img_imager = (ImageView) view.findViewById(R.id.iv_imag);
            // Tagging the holder lets a recycled row skip the findViewById calls on its next bind.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_username.setText(getItem(position).auth_name);
        holder.tv_title.setText(getItem(position).title);
        holder.tv_des.setText(getItem(position).introduce);
        int viewCount = getItem(position).view_count_false;
        // tv_look_num is null-checked because that view may be absent from the layout; the other
        // views are not checked.
        if (holder.tv_look_num != null) {
            // The int is concatenated into a String first, because setText(int) would treat the
            // number as a string resource id.
            holder.tv_look_num.setText(viewCount + "");
        }
        int replyCount = getItem(position).reply_count;
        holder.tv_commend_num.setText(replyCount + "");
        int likeCount = getItem(position).like_count;
        holder.tv_like_num.setText(likeCount + "");
        // Both images load on every bind, so a recycled row replaces the pictures from its
        // previous item.
        imageLoader.loadImage(getItem(position).auth_avatar,holder.img_heard,true);
        imageLoader.loadImage(getItem(position).cover_image,holder.img_imager,true);
        return view;
    }


}
