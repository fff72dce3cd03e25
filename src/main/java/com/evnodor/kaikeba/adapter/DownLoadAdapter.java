/*
 * Backs the download list. The checked state lives on each NodeInfo's isCheck field, so toggling
 * changes the caller's objects. The toggles (check_id, check_All, check_not_All) flip flags and
 * call notifyDataSetChanged. getCheckSize, getCheckData, isAll and isEmpty read those flags for
 * the dialog's totals and buttons. getView draws each row's index, title, formatted size and check
 * icon from the same fields.
 */
package com.evnodor.kaikeba.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.NodeInfo;
import com.evnodor.kaikeba.utils.FileSizeUtil;
import com.evnodor.kaikeba.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's downloadable video nodes in DialogDownLoad, each row with a check mark.
 */
public class DownLoadAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<NodeInfo> data;

    public DownLoadAdapter(Activity context, List<NodeInfo> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty one.
        return data == null ? 0 : data.size();
    }

    @Override
    public NodeInfo getItem(int position) {
        // The list is not null-checked here; the ListView asks only for positions below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Total file size of the checked nodes.
     */
    public long getCheckSize() {
        long size = 0;
        if (data != null) {
            for (NodeInfo node : data) {
                if (node.isCheck) {
                    // Example: checked nodes of 10, 20 and 5 MB give 35 MB in bytes.
                    size += node.filesize;
                }
            }
        }
        return size;
    }

    /**
     * The checked nodes, or null when none is checked.
     */
    public List<NodeInfo> getCheckData() {
        List<NodeInfo> checked = new ArrayList<NodeInfo>();
        if (data != null) {
            for (NodeInfo node : data) {
                if (node.isCheck) {
                    checked.add(node);
                }
            }
        }
        // Callers must test for null, not for an empty list.
        return checked.size() == 0 ? null : checked;
    }

    public void check_All() {
        setAllCheck(true);
    }

    public void check_not_All() {
        setAllCheck(false);
    }

    private void setAllCheck(boolean isCheck) {
        if (data != null) {
            for (NodeInfo node : data) {
                node.isCheck = isCheck;
            }
        }
        // Rows are redrawn even when data is null.
        notifyDataSetChanged();
    }

    public void check_id(int position) {
        // A position at or past the end of the list is ignored.
        if (data != null && position < data.size()) {
            data.get(position).isCheck = !data.get(position).isCheck;
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list counts as all checked, and isEmpty is true for it at the same time.
     */
    public boolean isAll() {
        if (data != null) {
            for (NodeInfo node : data) {
                if (!node.isCheck) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when no node is checked, as DialogDownLoad reads it.
     */
    @Override
    public boolean isEmpty() {
        return getCheckData() == null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New views are inflated only when no recycled view is offered; recycled ones carry their
        // holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_down_load, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NodeInfo node = getItem(position);
        // index is the node's 1-based place in the module, e.g. "03 标题".
        holder.tv_title.setText(Tools.toDecimal(node.index) + " " + node.title);
        holder.tv_size.setText(FileSizeUtil.formatFileSize(node.filesize, false));
        // The icon is set on every bind because a recycled row still shows its previous state.
        holder.img_check.setImageResource(node.isCheck ? R.drawable.ic_download_select : R.drawable.ic_download_notselect);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title;
        TextView tv_size;
        ImageView img_check;
    }
}
