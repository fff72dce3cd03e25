/*
 * Binds each CollectedInfo in the base adapter's data list to a swipeable row of the
 * list_item_cellected layout, filling in author, title, introduction, counts and two images.
 * Tapping the row's delete area hands the row position to a listener registered through
 * setOnDelListener. Tapping the content area opens H5WZActivity on a web address built from the
 * item's flag and id.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.H5WZActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.CollectedInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.view.RoundImageView;
import com.evnodor.kaikeba.view.SwipeMenuView;

public class SwipeMenuAdapter extends com.evnodor.kaikeba.fragment.ListBaseAdapter<CollectedInfo> {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    Context context;


    public SwipeMenuAdapter(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Null until setOnDelListener runs; it is read at tap time, so a listener set after binding
     * still gets the event.
     */
    private onSwipeListener mOnSwipeListener;

    public interface onSwipeListener {
        void onDel(int pos);

        void onTop(int pos);

    }

    /**
     * Marks the row as a left-swiping SwipeMenuView via setIos(false), then fills each child view
     * from the item at position, which both click listeners also capture.
     */
    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);
        TextView tv_username, tv_title, tv_des, tv_look_num, tv_commend_num, tv_like_num;
        RoundImageView img_header;
        ImageView iv_imag, img_check;
        RelativeLayout rl_delete;
        tv_username = (TextView) holder.getView(R.id.tv_username);
        tv_title = (TextView) holder.getView(R.id.tv_title);
        tv_des = (TextView) holder.getView(R.id.tv_des);
        tv_look_num = (TextView) holder.getView(R.id.tv_look_num);
        tv_commend_num = (TextView) holder.getView(R.id.tv_commend_num);
        tv_like_num = (TextView) holder.getView(R.id.tv_like_num);
        img_header = (RoundImageView) holder.getView(R.id.img_header);
        iv_imag = (ImageView) holder.getView(R.id.iv_imag);
        img_check = (ImageView) holder.getView(R.id.img_check);
        rl_delete = (RelativeLayout) holder.getView(R.id.rl_delete);

        tv_username.setText(getDataList().get(position).auth_name);
        tv_title.setText(getDataList().get(position).title);
        tv_des.setText(getDataList().get(position).introduce);

        // Only this counter is null-checked. Building a String first matters, because
        // TextView.setText(int) would treat the number as a string resource id.
        int viewCount = getDataList().get(position).view_count_false;
        if (tv_look_num != null)
            tv_look_num.setText("" + viewCount);

        tv_commend_num.setText(getDataList().get(position).favorite_count + "");
        tv_like_num.setText(getDataList().get(position).like_count + "");

        // Images are requested only for non-null addresses; otherwise the ImageView is left as it
        // is.
        if (getDataList().get(position).auth_avatar != null)
            imageLoader.loadImage(getDataList().get(position).auth_avatar, img_header, true);
        if (getDataList().get(position).cover_image != null)
            imageLoader.loadImage(getDataList().get(position).cover_image, iv_imag, true);

        rl_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Forwards the bind-time position; removing the item is up to the listener.
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onDel(position);
                }



            }
        });

        holder.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Maps flag to a path segment: 1 is article, 2 activity and 3 auditorium. Any
                // other value, including 0, keeps the article default.
                String section = "article";

                if (getDataList().get(position).flag == 1) {
                    section = "article";
                } else if (getDataList().get(position).flag == 2) {
                    section = "activity";
                } else if (getDataList().get(position).flag == 3) {
                    section = "auditorium";
                }

                // For example, flag 2 and id 15 give H5_IP + "/activity/15"; the item is read from
                // getDataList() when tapped, not when bound.
                String all_url = ConnectServer.H5_IP + "/" + section + "/" + getDataList().get(position).id

                        ;
                // The title, introduction and cover image go along as extras, with type fixed to
                // "location".
                Intent intent = new Intent(context, H5WZActivity.class);
                intent.putExtra("url", all_url);
                intent.putExtra("name", getDataList().get(position).title);
                intent.putExtra("des", getDataList().get(position).introduce);
                intent.putExtra("img", getDataList().get(position).cover_image);
                intent.putExtra("type", "location");
                context.startActivity(intent);
            }
        });


    }

    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_cellected;
    }
}
