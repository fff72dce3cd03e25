/*
 * Binds CourseutModle.Single items into list_item_signal_study rows with teacher name and avatar,
 * course title, learner count, price label and cover image. One avatar URL feeds two views,
 * img_header and ri_head. Tapping rl_content opens H5CouresInfoActivity with the course id and
 * title, the same way CourseListMenuAdapter does.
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

public class CourseListSignalAdapter extends ListBaseAdapter<CourseutModle.Single> {
    private onSwipeListener mOnSwipeListener;
    private ImageLoader imageLoader;
    int type;
    Context context;

    public CourseListSignalAdapter(Context context ) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        this.context=context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_signal_study;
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
        // img_header only loads when the avatar is non-null, while ri_head below receives the same
        // URL without that check.
        if(getDataList().get(position).getAvatar()!=null){
            imageLoader.loadImage(getDataList().get(position).getAvatar(), img_header, true);
        }
        TextView tv_title= (TextView) holder.getView(R.id.tv_title);
        RoundImageView ri_head= (RoundImageView) holder.getView(R.id.ri_head);
        TextView tv_stu_num= (TextView) holder.getView(R.id.tv_stu_num);
        TextView tv_stu_status= (TextView) holder.getView(R.id.tv_stu_status);
        ImageView iv_imag=(ImageView) holder.getView(R.id.iv_imag);
        tv_title.setText(getDataList().get(position).getTitle());//课程标题
        imageLoader.loadImage(getDataList().get(position).getAvatar(), ri_head, true);
        tv_username.setText(getDataList().get(position).getTeacherName());//老师名称
        // The learner count is joined with "人学习", so 120 shows "120人学习".
        tv_stu_num.setText(getDataList().get(position).getStudyNum()+"人学习");
        // The length check keeps prices like "10.00" from counting as free: that string is 5
        // characters long even though it contains "0.00". So "10.00" shows "￥10.00", while exactly
        // "0.00" shows 免费. price must be non-null, or contains throws.
        String price=getDataList().get(position).getPrice();
        // 价格恰好为 "0.00" 时显示免费
        if(price.contains("0.00")&&price.length()==4){
            tv_stu_status.setText("免费");
        }else{
            tv_stu_status.setText("￥"+getDataList().get(position).getPrice());
        }
        // A null cover URL skips loading, so a recycled row keeps its previous cover.
        if(getDataList().get(position).getPicApp()!=null){
            imageLoader.loadImage(getDataList().get(position).getPicApp(), iv_imag, true);
        }
        // The listener captures position and looks the item up again when clicked. The extras
        // therefore follow the list's contents at tap time, not at bind time.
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
     * Delete and move-to-top callbacks keyed by row position; setOnDelListener keeps one listener.
     */
    public interface onSwipeListener {
        void onDel(int pos);
        void onTop(int pos);
    }

}
