/*
 * Backs a list of course nodes (videos and other items) for one course, reading each row's
 * download state from DBservice by the node's vid and the adapter's subid. setState and
 * refreshState copy that state into the rows, and setState also merges per-node status from
 * NoteStateInfo records and picks the current node. getView turns state, nodeStatus, status and
 * isPlay into icons, colours and labels. setPlay and getNextNode drive the playing row, while
 * getVidoData and isNoFinishVidData share one filter for videos still to download; all of them
 * change the constructor's list in place.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.NodeInfo;
import com.evnodor.kaikeba.model.NoteStateInfo;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends BaseAdapter {

	/**
	 * The same list object the caller passed in, so changes made here, clear() included, show in
	 * the caller's list.
	 */
	private List<NodeInfo> data;
	private final Context context;
	private DBservice dBservice;
	private int subid;

	public NotesAdapter(Context context, List<NodeInfo> objects, int subid) {
		this.data = objects;
		this.context = context;
		this.subid = subid;
		dBservice = DBservice.getInstance(context);
	}

	@Override
	public int getCount() {
		int size = 0;
		if (data != null) {
			size = data.size();
		}
		return size;
	}

	public List<NodeInfo> getData() {
		return this.data;
	}

	/**
	 * Collects video nodes not yet downloaded that are allowed: a nonzero isFree allows all of
	 * them, otherwise only nodes with a nonzero free plus the first row. Each match gets index set
	 * to its 1-based row number; e.g. rows [video free=0, doc, video free=1] with isFree 0 give
	 * the first and third, with index 1 and 3. Returns null, not an empty list, when nothing
	 * matches.
	 */
	public List<NodeInfo> getVidoData(int isFree) {
		List<NodeInfo> outdata = null;
		if (data != null) {
			List<NodeInfo> nodeInfo = new ArrayList<NodeInfo>();
			for (int i = 0; i < data.size(); i++) {
				if ("video".equals(data.get(i).type) && !data.get(i).isDownLoadFinish && (isFree != 0 || data.get(i).free != 0 || i == 0)) {
					data.get(i).index = i + 1;
					nodeInfo.add(data.get(i));
				}
			}
			if (nodeInfo.size() != 0) {
				outdata = nodeInfo;
			}
		}
		return outdata;
	}

	/**
	 * i counts every row, not only videos, so "i == 0" means the first row of the whole list, the
	 * same rule getVidoData uses; it returns at the first match.
	 */
	public boolean isNoFinishVidData(int isFree) {
		boolean isno = false;
		if (data != null) {
			int i = 0;
			for (NodeInfo nodeInfo : data) {
				if ("video".equals(nodeInfo.type) && !nodeInfo.isDownLoadFinish && (isFree != 0 || nodeInfo.free != 0 || i == 0)) {
					isno = true;
					return isno;
				}
				i++;
			}
		}
		return isno;
	}

	/**
	 * Marks every row whose nodeid matches as playing and clears the flag on all the others.
	 */
	public void setPlay(int nodeid) {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).nodeid == nodeid) {
					data.get(i).isPlay = true;
				} else {
					data.get(i).isPlay = false;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties and releases the list without calling notifyDataSetChanged, so the caller must
	 * refresh the view; afterwards getCount returns 0 and the other methods skip their work.
	 */
	public void clear() {
		if (data != null) {
			data.clear();
			data = null;
		}
	}

	/**
	 * For each row, reloads state from DBservice, treats any nonzero state as downloaded
	 * (including 1, which getView labels as loading), then copies status from the first record
	 * with the same nodeid. If several rows match records with iscurr 1, the last such row wins;
	 * that row is flagged playing and returned, otherwise null. list must be non-null whenever
	 * data is.
	 */
	public NodeInfo setState(List<NoteStateInfo> list) {
		int index = -1;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).state = dBservice.isLoading(data.get(i).vid, subid);
				data.get(i).isDownLoadFinish = data.get(i).state != 0 ? true : false;
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).nodeid == data.get(i).nodeid) {
						if (list.get(j).iscurr == 1) {
							index = i;
						}
						data.get(i).status = list.get(j).status;
						break;
					}
				}
			}
			notifyDataSetChanged();
			// isPlay is set on the chosen row without clearing other rows' flags, unlike setPlay.
			if(index != -1){
				data.get(index).isPlay = true;
				return data.get(index);
			}
		}
		return null;
	}

	/**
	 * The same download-state refresh as setState, without touching status or the current node.
	 */
	public void refreshState() {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).state = dBservice.isLoading(data.get(i).vid, subid);
				data.get(i).isDownLoadFinish = data.get(i).state != 0 ? true : false;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * With no current node it returns the first row; otherwise it returns the row after the first
	 * one with the same nodeid and stores that row's 0-based index in position. For rows [A, B,
	 * C], info B returns C with position 2; info C (the last row) or an unknown nodeid returns
	 * null.
	 */
	public NodeInfo getNextNode(NodeInfo info) {
		NodeInfo nextInfo = null;
		if (data != null && data.size() > 0) {
			if (info == null) {
				return data.get(0);
			} else {
				int index;
				for (index = 0; index < data.size(); index++) {
					if (data.get(index).nodeid == info.nodeid) {
						if (index != data.size() - 1) {
							data.get(index + 1).position = index + 1;
							return data.get(index + 1);
						}
					}
				}
			}
		}
		return nextInfo;
	}

	@Override
	public NodeInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_note, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_down_load = (TextView) convertView.findViewById(R.id.tv_down_load);
			holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row number is 1-based and goes through Tools.toDecimal before the title.
		holder.tv_title.setText(Tools.toDecimal(position + 1) + " " + getItem(position).title);
		// The status icon shows only for rows whose download state is 0.
		if(getItem(position).state != 0){
			holder.iv_status.setVisibility(View.GONE);
		}else{
			holder.iv_status.setVisibility(View.VISIBLE);
		}
		// A nodeStatus outside 0 to 2 sets no background, so a recycled view keeps whatever icon
		// it had.
		if (getItem(position).nodeStatus == 0) {
			holder.iv_status.setBackgroundResource(R.drawable.ic_status_unstart);
		} else if (getItem(position).nodeStatus == 1) {
			holder.iv_status.setBackgroundResource(R.drawable.ic_status_unfinish);
		} else if (getItem(position).nodeStatus == 2) {
			holder.iv_status.setBackgroundResource(R.drawable.ic_status_finish);
		}
		// A playing row shows the starting icon unless its nodeStatus is 2, which keeps the finish
		// icon.
		if (getItem(position).isPlay) {
			holder.iv_status.setBackgroundResource(R.drawable.ic_status_starting);
			if (getItem(position).nodeStatus == 2) {
				holder.iv_status.setBackgroundResource(R.drawable.ic_status_finish);
			}
		}
		if ("video".equals(getItem(position).type)) {
			// Icon and colour follow one priority: playing first, then status 2, otherwise the
			// default style.
			setDrawable(holder.tv_title, getItem(position).isPlay ? R.drawable.ic_mycourse_zx_play_now : getItem(position).status == 2 ? R.drawable.ic_mycourse_zx_play2 : R.drawable.ic_mycourse_zx_play1);
			holder.tv_title.setTextColor(context.getResources().getColor(getItem(position).isPlay ? R.color.app_color : getItem(position).status == 2 ? R.color.five_level : R.color.one_level));
			// State 1 reads as loading and any other nonzero state as finished; INVISIBLE rather
			// than GONE keeps the label's space in the row.
			holder.tv_down_load.setText(getItem(position).state == 1 ? R.string.loading : R.string.down_load_finish);
			holder.tv_down_load.setVisibility(getItem(position).state != 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			setDrawable(holder.tv_title, getItem(position).isPlay ? R.drawable.ic_mycourse_zx_work_red : getItem(position).status == 2 ? R.drawable.ic_mycourse_zx_work2 : R.drawable.ic_mycourse_zx_work1);
			holder.tv_title.setTextColor(context.getResources().getColor(getItem(position).isPlay ? R.color.app_color : getItem(position).status == 2 ? R.color.five_level : R.color.one_level));
			holder.tv_down_load.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_down_load;
		ImageView iv_status;
	}

	/**
	 * setCompoundDrawables draws a drawable within its own bounds, so they are set to the
	 * drawable's minimum size first; without them the icon would not appear.
	 */
	public void setDrawable(TextView textView, int id) {
		Drawable drawable = context.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);//设置左图标
	}
}
