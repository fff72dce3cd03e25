/*
 * Backs an expandable list of downloaded videos in which each group is a module and each child is
 * one of its nodes, with a delete mode where children show check marks. The check state lives on
 * the node objects in the shared list. setState, setAllCheck and setCheck change it and refresh
 * the views, while isAll, isEmpty, isCheck and getCheckSize only read it. remove deletes each
 * checked node from the downloader, the CCDownload folder and the database, then drops that node
 * and any module left with no nodes.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.sqlite.SQL_Module_info;
import com.evnodor.kaikeba.model.sqlite.SQL_Node_info;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.Tools;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 下载管理信息的适配器
 * 
 */

public class DownLoadManagerInfoAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	// 已下载的模块列表
	private List<SQL_Module_info> data;
	// 是否处于删除（勾选）模式
	private boolean isDel = false;
	private DBservice dbService = null;

	/**
	 * Keeps the caller's list itself rather than a copy, so nodes checked or removed here change
	 * that list too.
	 */
	public DownLoadManagerInfoAdapter(Context context, List<SQL_Module_info> data) {
		super();
		this.context = context;
		this.data = data;
		dbService = DBservice.getInstance(context);
	}

	/**
	 * Switching mode in either direction unchecks every node, so a new delete session starts with
	 * nothing selected.
	 */
	public void setState(boolean isDel) {
		this.isDel = isDel;
		if (this.data != null) {
			for (SQL_Module_info sql_Module_info : data) {
				for (SQL_Node_info sql_Node_info : sql_Module_info.nodes) {
					sql_Node_info.isCheck = false;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true only when every node of every module is checked; a null list or one with no
	 * nodes also gives true.
	 */
	public boolean isAll() {
		if (this.data != null) {
			for (SQL_Module_info sql_Module_info : data) {
				for (SQL_Node_info sql_Node_info : sql_Module_info.nodes) {
					if (!sql_Node_info.isCheck) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Reports whether no node is checked, not whether the list has rows; it always returns the
	 * opposite of isCheck.
	 */
	@Override
	public boolean isEmpty() {
		if (this.data != null) {
			for (SQL_Module_info sql_Module_info : data) {
				for (SQL_Node_info sql_Node_info : sql_Module_info.nodes) {
					if (sql_Node_info.isCheck) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public void setAllCheck(boolean isCheck) {
		if (this.data != null) {
			for (SQL_Module_info sql_Module_info : data) {
				for (SQL_Node_info sql_Node_info : sql_Module_info.nodes) {
					sql_Node_info.isCheck = isCheck;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles one node; both the group index and the child index must be in range, or get throws.
	 */
	public void setCheck(int groupPosition, int childPosition) {
		if (this.data != null) {
			this.data.get(groupPosition).nodes.get(childPosition).isCheck = !this.data.get(groupPosition).nodes.get(childPosition).isCheck;
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the filesize of each checked node; for example, checked nodes of sizes 10 and 25 give
	 * 35, and with nothing checked the result is 0.
	 */
	public long getCheckSize() {
		long sum = 0;
		if (this.data != null) {
			for (SQL_Module_info sql_Module_info : data) {
				for (SQL_Node_info sql_Node_info : sql_Module_info.nodes) {
					if (sql_Node_info.isCheck) {
						sum += sql_Node_info.filesize;
					}
				}
			}
		}

		return sum;
	}

	public boolean isCheck() {
		if (this.data != null) {
			for (SQL_Module_info sql_Module_info : data) {
				for (SQL_Node_info sql_Node_info : sql_Module_info.nodes) {
					if (sql_Node_info.isCheck) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Deletes one item per pass, then calls itself from the top and returns, so no for-each loop
	 * keeps iterating a list it has just changed. An empty module is dropped first; otherwise the
	 * first checked node is deleted. The recursion ends when no module is empty and no node is
	 * checked. If any delete step throws, that node stays in the list and the method returns.
	 */
	public void remove() {
		if (this.data != null) {
			for (SQL_Module_info sql_Module_info : data) {
				if (sql_Module_info.nodes.size()<1) {
					data.remove(sql_Module_info);
					remove();
					return;
				}
				
				for (SQL_Node_info sql_Node_info : sql_Module_info.nodes) {
					if (sql_Node_info.isCheck) {
						// 删除操作
						try {
							// The downloader is looked up by vid and bitrate; when one exists, it
							// is asked to delete that video.
							PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(sql_Node_info.vid, sql_Node_info.bitrate);
							if (downloader != null) {
								downloader.deleteVideo(sql_Node_info.vid, sql_Node_info.bitrate);
							}

							// Also removes a file named after the vid with a .pcm suffix from the
							// CCDownload folder on external storage, if that file exists.
							File file = new File(Environment.getExternalStorageDirectory() + "/" + "CCDownload",
									sql_Node_info.vid + ".pcm");
							if (file.exists()) {
								file.delete();
							}

							// The database row is identified by vid, bitrate and the module's
							// subid.
							dbService.deleteDownloadFile(sql_Node_info.vid, sql_Node_info.bitrate, sql_Module_info.subid);
							
							// The node is removed only after the downloader, file and database
							// steps have run without throwing, so a failure leaves it shown.
							sql_Module_info.nodes.remove(sql_Node_info);
							remove();
						} catch (Exception e) {
						}
						return;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Shared by group and child rows: group views fill only the first three fields, and child
	 * views fill only the last two.
	 */
	class ViewHolder {
		TextView tv_stage;
		TextView tv_module;
		ImageView img_row;

		TextView tv_name;
		ImageView img_check;
	}

	@Override
	public int getGroupCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Expects data to be non-null here; a null nodes list counts as zero children.
		return data.get(groupPosition).nodes == null ? 0 : data.get(groupPosition).nodes.size();
	}

	@Override
	public SQL_Module_info getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public SQL_Node_info getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).nodes.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_down_load_info_group_layout, null);
			holder.tv_stage = (TextView) convertView.findViewById(R.id.tv_stage);
			holder.tv_module = (TextView) convertView.findViewById(R.id.tv_module);
			holder.img_row = (ImageView) convertView.findViewById(R.id.img_row);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 改变三角符号
		if (isExpanded) {
			holder.img_row.setImageResource(R.drawable.ic_courseindex_jtup);
		} else {
			holder.img_row.setImageResource(R.drawable.ic_courseindex_jtdown);
		}

		// Only titles longer than two characters set the stage label, which is the stage string
		// followed by the title's first two characters; for example, title "03 Basics" shows the
		// stage text followed by "03".
		if (data.get(groupPosition).title.length() > 2) {
			holder.tv_stage.setText(Tools.String(context, R.string.stage) + data.get(groupPosition).title.substring(0, 2));
		}

		holder.tv_module.setText(data.get(groupPosition).subtitle);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_down_load_manager_info, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(getChild(groupPosition, childPosition).nodetitle);

		// An islook value of 0 picks the one_level color and, outside delete mode, the play1 icon;
		// any other value picks four_level and play_2.
		holder.tv_name.setTextColor(context.getResources().getColor(
				getChild(groupPosition, childPosition).islook == 0 ? R.color.one_level: R.color.four_level));

		if (!isDel) {
			holder.img_check.setImageResource(getChild(groupPosition, childPosition).islook == 0 ? R.drawable.ic_download_list_play1: R.drawable.ic_download_list_play_2);
		} else {
			holder.img_check.setImageResource(getChild(groupPosition, childPosition).isCheck ? R.drawable.ic_download_select:R.drawable.ic_download_list_wx);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
