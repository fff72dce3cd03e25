/*
 * Fills each list_item_activity row from the SearchWZInfo list kept by ListBaseAdapter: the title,
 * the start time and the cover image. Each row's content area gets a click handler that opens
 * H5WZActivity on that item's activity page. setOnDelListener stores a row-position callback with
 * onDel and onTop methods.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.H5WZActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.fragment.ListBaseAdapter;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.SearchWZInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.utils.TimeTools;

import java.text.SimpleDateFormat;

public class ActivityListMenuAdapter extends ListBaseAdapter<SearchWZInfo> {


     int type;
    private onSwipeListener mOnSwipeListener;

    /**
     * One shared ImageLoader instance, fetched when the adapter is built, serves every row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;

    public ActivityListMenuAdapter(Context context) {
        super(context);
        this.context=context;
    }


    @Override
    public int getLayoutId() {
        return R.layout.list_item_activity;
    }

    /**
     * Defers to the base adapter, so every row is treated as the same view type.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        final TextView tv_date = (TextView) holder.getView(R.id.tv_date);
        final ImageView iv_img = (ImageView) holder.getView(R.id.iv_imag);
        tv_title.setText(getDataList().get(position).title);
        String str = TimeTools.formattype(getDataList().get(position).start_time, "yyyy/MM/dd HH:mm");
        // start_time is in seconds and is cast to long before the multiply, so 1500000000 becomes
        // 1500000000000 ms without int overflow. The "a hh:mm" part gives a 12-hour clock with an
        // AM/PM marker in the default locale and time zone.
        tv_date.setText(new SimpleDateFormat("yyyy/MM/dd a hh:mm").format((long) (getDataList().get(position).start_time) * 1000));
        // The cover is loaded only when the row has one; a recycled row without one goes back to the
        // placeholder.
        if (getDataList().get(position).cover_image !=null){
            imageLoader.loadImage(getDataList().get(position).cover_image, iv_img, true);
        } else {
            iv_img.setImageResource(R.drawable.bg_course_defult_shape);
        }

        // The listener is replaced on every bind, so a recycled row opens the item now shown in it
        // rather than the one it showed before.
        holder.getView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,H5WZActivity.class);
                    // For an item with id 42 this gives H5_IP followed by "/activity/42".
                    intent.putExtra("url", ConnectServer.H5_IP+"/activity/"+getDataList().get(position).id);

                context.startActivity(intent);
            }
        });
    }

    public interface onSwipeListener {
        void onDel(int pos);

        void onTop(int pos);
    }

    /**
     * Replaces any callback set earlier; onDel and onTop each receive a row position.
     */
    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

}
