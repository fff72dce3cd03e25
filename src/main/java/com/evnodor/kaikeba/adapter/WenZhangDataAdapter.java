/*
 * Binds each SearchWZInfo search result to a list_item_search row, showing title, introduction,
 * author, counters, a rounded cover and an avatar. Tapping the row's content area builds a web
 * address from the item's flag and id and opens it in H5WZActivity, passing the item's title,
 * introduction and cover along.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.H5WZActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.fragment.ListBaseAdapter;
import com.evnodor.kaikeba.model.SearchWZInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.view.RoundImageView;

public class WenZhangDataAdapter extends ListBaseAdapter<SearchWZInfo> {
    Context context;


    public WenZhangDataAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_search;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        // Display fields come from this one lookup in mDataList, while the click handler re-reads
        // getDataList() when tapped.
        final SearchWZInfo info = mDataList.get(position);
        TextView tv_title, tv_des, tv_type, tv_look_num, tv_like_num, tv_collect_num, tv_username;
        RoundImageView iv_imag;
        ImageView img_header;

        tv_title = (TextView) holder.getView(R.id.tv_title);
        tv_des = (TextView) holder.getView(R.id.tv_des);
        tv_type = (TextView) holder.getView(R.id.tv_type);
        iv_imag = (RoundImageView) holder.getView(R.id.iv_imag);
        tv_look_num = (TextView) holder.getView(R.id.tv_look_num);
        tv_like_num = (TextView) holder.getView(R.id.tv_like_num);
        tv_collect_num = (TextView) holder.getView(R.id.tv_collect_num);
        tv_username = (TextView) holder.getView(R.id.tv_username);
        img_header = (ImageView) holder.getView(R.id.img_header);

        // Switches the cover to the rounded-rectangle type with a corner radius of 4.
        iv_imag.setType(RoundImageView.TYPE_ROUND);
        iv_imag.setBorderRadius(4);
        // titleNew wins when present and title is the fallback; the description uses only
        // introduceNew.
        if (info.titleNew != null) {
            tv_title.setText(info.titleNew);
        } else {
            tv_title.setText(info.title);
        }
        tv_des.setText(info.introduceNew);
        // Each image is loaded only when its address is non-null.
        if (info.cover_image != null)
            ImageLoader.getInstance().loadImage(info.cover_image, iv_imag, true);
        if (info.avatar != null)
            ImageLoader.getInstance().loadImage(info.avatar, img_header, true);

        tv_username.setText(info.nickname);
        // Appending an empty string yields text such as "12" instead of calling the setText(int)
        // resource-id overload.
        tv_look_num.setText(info.view_count_false + "");
        tv_like_num.setText(info.like_count + "");
        tv_collect_num.setText(info.favorite_count + "");


        holder.getView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flag 1 maps to article, 2 to activity, 3 to auditorium, and anything else to the
                // article default; for example, flag 3 and id 8 give H5_IP + "/auditorium/8".
                String section = "article";

                if (getDataList().get(position).flag == 1) {
                    section = "article";
                } else if (getDataList().get(position).flag == 2) {
                    section = "activity";
                } else if (getDataList().get(position).flag == 3) {
                    section = "auditorium";
                }

                String all_url = ConnectServer.H5_IP + "/" + section + "/" + getDataList().get(position).id

                        ;
                Intent intent = new Intent(context, H5WZActivity.class);
                intent.putExtra("url", all_url);
                // The extras carry title and introduce, not the titleNew and introduceNew shown in
                // the row.
                intent.putExtra("name", getDataList().get(position).title);
                intent.putExtra("des", getDataList().get(position).introduce);
                intent.putExtra("img", getDataList().get(position).cover_image);
                intent.putExtra("type", "location");
                context.startActivity(intent);
            }
        });
    }
}
