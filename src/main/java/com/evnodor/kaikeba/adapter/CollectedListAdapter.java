/*
 * Binds CollectedInfo rows like the plain collected list and adds a delete mode with per-row
 * checks. isDel decides whether each row shows its check image, and each item's isCheck flag holds
 * the selection. setState switches the mode, clears every check and redraws. setCheck and
 * setAllCheck only change the flags, so the caller must call notifyDataSetChanged to show them.
 * isAll, isEmpty and getCheckCount report the current selection by scanning the flags.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.CollectedInfo;
import com.evnodor.kaikeba.model.OrderInfo;
import com.evnodor.kaikeba.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;

public class CollectedListAdapter extends BaseAdapter {
    private List<CollectedInfo> data;
    private LayoutInflater inflater = null;
    private static ViewHolder holder;
    Context context;
    private ImageLoader imageLoader;
    private boolean isLoad = true;
    /**
     * Public, but setState is the path that also resets the checks and redraws.
     */
    public boolean isDel = false;
    private Handler handler = new Handler();

    public CollectedListAdapter(Context context, List<CollectedInfo> data) {
        this.data = data;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        // Formats to two decimal places, so 3.5 becomes "3.50".
        decimalFormat=new DecimalFormat("0.00");
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public void del(int p) {

    }

    /**
     * Clearing every check on each mode switch means a selection never survives leaving and
     * re-entering delete mode.
     */
    public void setState(boolean isDel) {
        this.isDel = isDel;

        if (data != null) {
            for (CollectedInfo info : data) {
                info.isCheck = false;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns true when data is null or empty as well, since no unchecked item is found.
     */
    public boolean isAll() {
        boolean isAll = true;
        if (data != null) {
            for (CollectedInfo info : data) {
                if (!info.isCheck) {
                    isAll = false;
                    break;
                }
            }
        }
        return isAll;
    }

    /**
     * Overrides BaseAdapter.isEmpty, so any caller asking whether the adapter is empty learns
     * whether no row is checked, not whether there are no rows. For example, three rows with none
     * checked give true.
     */
    public boolean isEmpty(){
        boolean empty=true;
        if (data != null) {
            for (CollectedInfo info : data) {
                if (info.isCheck) {
                    empty = false;
                    break;
                }
            }
        }
        return empty;
    }

    /**
     * With checks set on rows 0 and 2 of four rows, this returns 2.
     */
    public int getCheckCount() {
        int n = 0;
        if (data != null) {
            for (CollectedInfo info : data) {
                if (info.isCheck) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * No redraw happens here, so call notifyDataSetChanged afterwards.
     */
    public void setAllCheck(boolean isCheck) {
        if (data != null) {
            for (CollectedInfo info : data) {
                info.isCheck = isCheck;
            }
        }
    }

    /**
     * Flips one row's check without redrawing. position must be within the list.
     */
    public void setCheck(int position) {
        if (data != null) {
            if (data.get(position).isCheck) {
                data.get(position).isCheck = false;
            } else {
                data.get(position).isCheck = true;
            }
        }
    }

    public CollectedInfo getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private DecimalFormat decimalFormat;

    class ViewHolder {
        TextView tv_username;
        TextView tv_title;
        TextView tv_des;
        TextView tv_look_num;
        TextView tv_commend_num;
        TextView tv_like_num;
        RoundImageView img_heard;
        ImageView img_imager;
        ImageView img_check;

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
            holder.img_check = (ImageView) view.findViewById(R.id.img_check);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_username.setText(getItem(position).auth_name);
        holder.tv_title.setText(getItem(position).title);
        holder.tv_des.setText(getItem(position).introduce);
        int viewCount = getItem(position).view_count_false;
        if (holder.tv_look_num != null) {
            holder.tv_look_num.setText(viewCount + "");
        }
        int replyCount = getItem(position).reply_count;
        holder.tv_commend_num.setText(replyCount + "");
        int likeCount = getItem(position).like_count;
        holder.tv_like_num.setText(likeCount + "");
        imageLoader.loadImage(getItem(position).auth_avatar, holder.img_heard, true);

        imageLoader.loadImage(getItem(position).cover_image, holder.img_imager, true);
        // The check image shows only in delete mode, and its icon follows the item's isCheck flag.
        holder.img_check.setVisibility(isDel ? View.VISIBLE : View.GONE);
        holder.img_check.setImageResource(getItem(position).isCheck ? R.drawable.ic_download_select : R.drawable.ic_download_notselect);
        return view;
    }

    /**
     * clear() empties the same list object the caller passed in, and nulling data then makes
     * getCount return 0.
     */
    public void clean() {
        if (data != null) {
            data.clear();
            data = null;
        }
        notifyDataSetChanged();
    }


    class DownloadListener implements View.OnClickListener {
        private OrderInfo Info;
        private int p;
        private ImageView img;

        public DownloadListener(OrderInfo Info, int p, ImageView img) {
            this.Info = Info;
            this.p = p;
            this.img = img;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
