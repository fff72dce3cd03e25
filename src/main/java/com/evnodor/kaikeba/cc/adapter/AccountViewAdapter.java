/*
 * Shows a list of string pairs as plain text rows in the form "first : second", so the pair ("id",
 * "42") shows as "id : 42". Rows are built in code rather than from a layout, and getView reuses
 * them by rewriting the text of their first child.
 */
package com.evnodor.kaikeba.cc.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.cc.util.ParamsUtil;

import java.util.List;

public class AccountViewAdapter extends BaseAdapter {

    private Context context;
    private List<Pair<String, String>> pairs;

    public AccountViewAdapter(Context context, List<Pair<String, String>> pairs){
        this.context = context;
        this.pairs = pairs;
    }

    @Override
    public int getCount() {
        return pairs.size();
    }

    @Override
    public Object getItem(int position) {
        return pairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is built only when the list has none to recycle; a recycled view gets this
        // pair's text.
        if(null == convertView){
            convertView = getItemView(pairs.get(position));
        }else{
            ((TextView) ((RelativeLayout) convertView).getChildAt(0)).setText(pairs.get(position).first+" : "+pairs.get(position).second);
        }
        return convertView;
    }

    /**
     * 获取每一个item中View
     * @return View
     */
    private View getItemView(Pair<String, String> pair){

        // The TextView must stay the layout's first child, because getView's recycle branch
        // reaches it with getChildAt(0).
        RelativeLayout layout = new RelativeLayout(context);
        TextView textView = new TextView(context);
        textView.setText(pair.first+" : "+pair.second);
        textView.setTextSize(16);
        textView.setPadding(10, 30, 0, 0);
        // At least 48 dp tall, converted to pixels for this context by ParamsUtil.dpToPx.
        textView.setMinHeight(ParamsUtil.dpToPx(context, 48));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the text vertically inside the row.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(textView, params);
        return layout;
    }
}
