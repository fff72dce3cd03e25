/*
 * Binds CourseutModle.Single items from the inherited data list into list_item_study rows: teacher
 * name and avatar, title, one-line description and cover image. getLayoutId hands the row layout
 * to ListBaseAdapter, which supplies the SuperViewHolder passed to onBindItemHolder. Tapping a
 * row's rl_content area opens H5CouresInfoActivity with the course id and title as extras.
 */
package com.evnodor.kaikeba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.H5CouresInfoActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.fragment.ListBaseAdapter;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.CourseutModle;
import com.evnodor.kaikeba.view.RoundImageView;

public class CourseListMenuAdapter extends ListBaseAdapter<CourseutModle.Single> {
    private onSwipeListener mOnSwipeListener;
    private ImageLoader imageLoader;
    int type;
    Context context;

    public CourseListMenuAdapter(Context context ) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        this.context=context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_study;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        TextView tv_username= (TextView) holder.getView(R.id.tv_username);
        tv_username.setText(getDataList().get(position).getTeacherName());
        RoundImageView img_header= (RoundImageView) holder.getView(R.id.img_header);
        if(getDataList().get(position).getAvatar()!=null){
            imageLoader.loadImage(getDataList().get(position).getAvatar(), img_header, true);
        }
        TextView tv_title=(TextView) holder.getView(R.id.tv_title);
        TextView tv_des=(TextView) holder.getView(R.id.tv_des);
        ImageView iv_imag=(ImageView) holder.getView(R.id.iv_imag);
        tv_title.setText(getDataList().get(position).getTitle());
        tv_des.setText(getDataList().get(position).getOneWord());
        if(getDataList().get(position).getPicApp()!=null){
            imageLoader.loadImage(getDataList().get(position).getPicApp(), iv_imag, true);
        }
        // Each bind attaches a new listener that replaces the earlier one. The item is read from
        // the list again at click time by the captured position, so the extras describe whatever
        // item sits at that index when tapped.
        holder.getView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseutModle.Single info=getDataList().get(position);
                Intent intent=new Intent(context, H5CouresInfoActivity.class);
                intent.putExtra(H5CouresInfoActivity.Coures_ID, getDataList().get(position).getId());
                intent.putExtra(H5CouresInfoActivity.Coures_Name, getDataList().get(position).getTitle());
                ((Activity)context).startActivity(intent);
            }
        });
    }
    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }
    /**
     * Declares delete and move-to-top callbacks by position; setOnDelListener stores the single
     * listener in mOnSwipeListener.
     */
    public interface onSwipeListener {
        void onDel(int pos);
        void onTop(int pos);
    }

}
