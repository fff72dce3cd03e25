/*
 * A focusable popup with a transparent background that lists CourseTagMoudle entries. Each row
 * shows the entry's title, plus an icon and text colour chosen by its isChecked flag and its
 * position. The caller's list is kept by reference and read by the adapter on every call. Item
 * clicks go straight to the listener passed to the constructor.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.CourseTagMoudle;

import java.util.List;

public class SpinerPopWindow<T> extends PopupWindow {

    private LayoutInflater inflater;
    private ListView mListView;
    private List<CourseTagMoudle> list;
    private MyAdapter mAdapter;
    Context context;

    /**
     * Holds a row's views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView tvName;
        private ImageView iv_img;
    }

    /**
     * list must not be null, since getCount calls size() on it. The click listener receives the
     * ListView position, which indexes this same list.
     */
    public SpinerPopWindow(Context context, List<CourseTagMoudle> list, AdapterView.OnItemClickListener clickListener) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        init(clickListener);
    }

    /**
     * The layout is inflated with a null root, so the popup sizes itself from its content through
     * WRAP_CONTENT. setFocusable(true) lets the popup take key events such as back.
     */
    private void init(AdapterView.OnItemClickListener clickListener) {
        View view = inflater.inflate(R.layout.spiner_window_layout, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mListView = (ListView) view.findViewById(R.id.listview);

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(clickListener);
    }



    /**
     * Reads the outer list on every call rather than copying it; each item id is simply its
     * position.
     */
    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // convertView is null for a new row. Otherwise it is a recycled row whose tag already
            // holds its ViewHolder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.spiner_item_layout, null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_imag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(list.get(position).title);
            // Every branch sets both the icon and the text colour, so a recycled row never keeps
            // the previous item's look.
            if (list.get(position).isChecked){


               // Position 0 gets the ic_sheji icon and every other position gets the ic_pm icon,
               // so the icon depends on order rather than on the entry's data.
               if (position==1){
                   viewHolder.iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pm_select));
               }else if (position==0){
                   viewHolder.iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sheji_select));
               }else {
                   viewHolder.iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pm_select));
               }



                viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.color_xb_select));

            }else {

                // The unchecked branch mirrors the checked one by position, using the nomor icons
                // and colour.
                if (position==1){
                    viewHolder.iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pm_nomor));
                }else if (position==0){
                    viewHolder.iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sheji_nomor));
                }else {
                    viewHolder.iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pm_nomor));
                }
                viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.color_xb_nomor));
            }



            // Returns the same view it filled, whether newly inflated or recycled.
            return convertView;
        }

    }
}
