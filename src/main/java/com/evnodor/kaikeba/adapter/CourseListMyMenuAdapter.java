/*
 * Binds Courseinfo entries into list_item_my_study rows showing name, hour count, a purchase badge
 * and cover image. Tapping a row logs the kcjs_zx event through MobclickAgent, raises the static
 * MyCouresFragment.isRefresh flag and opens CouresActivity with the course id and name.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.CouresActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.fragment.ListBaseAdapter;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.Courseinfo;
import com.umeng.analytics.MobclickAgent;

public class CourseListMyMenuAdapter extends ListBaseAdapter<Courseinfo> {
    private onSwipeListener mOnSwipeListener;
    private ImageLoader imageLoader;
    int type;
    Context context;

    public CourseListMyMenuAdapter(Context context ) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        this.context=context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_my_study;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        TextView tv_des=(TextView) holder.getView(R.id.tv_des);
        TextView tv_buytype=(TextView) holder.getView(R.id.tv_buytype);
        TextView tv_title=(TextView) holder.getView(R.id.tv_title);
        ImageView iv_imag=(ImageView) holder.getView(R.id.iv_imag);
        tv_title.setText(getDataList().get(position).name);
        // hours is joined with "课时", so 12 shows "12课时".
        tv_des.setText(getDataList().get(position).hours + "课时");
        // Only buytype 1 gets the 已购 badge on bg_buy_1; every other value, 0 included, shows 试听中
        // on bg_buy_0. Both branches set text and background so a recycled row never keeps the
        // last item's badge.
        if (getDataList().get(position).buytype == 1) {
            tv_buytype.setBackgroundResource(R.drawable.bg_buy_1);
            tv_buytype.setText("已购");
        } else {
            tv_buytype.setText("试听中");
            tv_buytype.setBackgroundResource(R.drawable.bg_buy_0);
        }
        if(getDataList().get(position).pic!=null){
            imageLoader.loadImage(getDataList().get(position).pic, iv_imag, true);
        }
        holder.getView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "kcjs_zx");
                // The flag is a static field, so it is raised for every tap and stays set until
                // something else clears it.
                MyCouresFragment.isRefresh=true;
                Intent intent=new Intent(context, CouresActivity.class);
                // The extras use literal string keys, and the receiving screen must read them with
                // the same keys.
                intent.putExtra("Coures_ID", getDataList().get(position).courseid);
                intent.putExtra("Coures_Name", getDataList().get(position).name);
                // The call goes through the Context itself, so this adapter needs no Activity
                // cast.
                context.startActivity(intent);
            }
        });
    }
    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }
    public interface onSwipeListener {
        void onDel(int pos);
        void onTop(int pos);
    }

}
