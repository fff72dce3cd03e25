/*
 * Lists DownloaderWrapper entries, showing for each row only the title of its download info in a
 * downloaded_single_layout view. Rows follow the view-holder pattern: the title TextView is found
 * once when a row is inflated and is cached in the row's tag for reuse.
 */
package com.evnodor.kaikeba.cc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.cc.downloadutil.DownloaderWrapper;

import java.util.List;

public class DownloadedViewAdapter extends BaseAdapter {

    private Context context;
    private List<DownloaderWrapper> downloadInfos;

    public DownloadedViewAdapter(Context context, List<DownloaderWrapper> downloadInfos){
        this.context = context;
        this.downloadInfos = downloadInfos;
    }

    @Override
    public int getCount() {
        return downloadInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id.
        return position;
    }

    /**
     * 获取每一条下载项
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloaderWrapper wrapper = downloadInfos.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when none is passed for reuse; a reused row's tag must hold
        // the ViewHolder set here.
        if(null == convertView){
            RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.downloaded_single_layout, null);
            convertView = layout;
            TextView titleView = (TextView)layout.findViewById(R.id.downloaded_title);
            viewHolder = new ViewHolder();
            viewHolder.titleView = titleView;
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The title is set on both paths, so a reused row never keeps the previous title.
        viewHolder.titleView.setText(wrapper.getDownloadInfo().getTitle());
        return convertView;
    }

    public class ViewHolder {
        public TextView titleView;
    }
}
