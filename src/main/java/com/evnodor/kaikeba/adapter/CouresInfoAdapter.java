/*
 * Shows course stages as an expandable list. Each group row shows the stage's 1-based number, its
 * title and an up or down arrow. Its single child row is a grid of the stage's modules driven by
 * CouresInfoItemAdapter. Tapping a module of type 0 opens CouresStudyActivity with the course id,
 * the module id and the stage's module ids. Any other type either opens CouresPractiseActivity,
 * shows a not-started tip, or records a statistic and opens the sign-up dialog. Which of these
 * happens depends on buy_type, study_level and the module's p_status. The course, class id,
 * buy_type and study_level are fixed when the adapter is built.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.CouresPractiseActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.model.Courseinfo;
import com.evnodor.kaikeba.model.ModuleInfo;
import com.evnodor.kaikeba.model.StageInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.MainClicksInfo;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.TimeTools;
import com.evnodor.kaikeba.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CouresInfoAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {

    private List<StageInfo> data;
    private Context context;
    private Courseinfo myCoures;
    private int class_id;
    private int buy_type;
    private int study_level;
    /**
     * Created once in the constructor with the adapter's context and used only when a sign-up
     * click is recorded.
     */
    private DBStatisticsOpenHepler dbStatisticsOpenHepler;

    public CouresInfoAdapter(Context context, List<StageInfo> data, Courseinfo courseinfo, int class_id, int buy_type, int study_level) {
        this.context = context;
        this.data = data;
        this.myCoures = courseinfo;
        this.class_id = class_id;
        this.buy_type = buy_type;
        this.study_level = study_level;
        dbStatisticsOpenHepler = new DBStatisticsOpenHepler(context);
    }

    /**
     * Empties the caller's list and nulls data so getGroupCount returns 0; it does not redraw, so
     * the caller must notify the list.
     */
    public void clear() {
        if (data != null) {
            data.clear();
            data = null;
        }
    }

    public int getGroupCount() {
        return data != null ? data.size() : 0;
    }

    // One child a stage: its whole module grid.
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Returns the index of the stage whose subs contain subid. It returns 0 both when subid is in
     * the first stage and when it is not found or data is null.
     */
    public int getLastGroup(int subid) {
        if (data == null) {
            return 0;
        }
        for (int i = 0; i < data.size(); i++) {
            for (ModuleInfo info : data.get(i).subs) {
                if (info.subid == subid) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Because each stage has exactly one child, the list only asks for child 0, which maps to the
     * stage's first module here.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).subs.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Shared by the group and child layouts; a group row fills tv_title, tv_number and img_row,
     * while a child row fills gridview, view and iv_img.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_number;
        ImageView img_row;
        private MyGridView gridview;
        View view;
        ImageView iv_img;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_coures_info_group_layout, null);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            holder.img_row = (ImageView) view.findViewById(R.id.img_row);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The arrow image follows the expansion state each time the group row is bound.
        if (isExpanded) {
            holder.img_row.setImageResource(R.drawable.ic_courseindex_jtup);
        } else {
            holder.img_row.setImageResource(R.drawable.ic_courseindex_jtdown);
        }
        // Group 0 shows "1", group 1 shows "2", and so on.
        holder.tv_number.setText((groupPosition + 1) + "");
        holder.tv_title.setText(data.get(groupPosition).title);
        return view;
    }

    /**
     * Module taps are handled by the listener set on each grid in getChildView, not by this
     * method.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_coures_info_child_layout, null);
            holder.gridview = (MyGridView) view.findViewById(R.id.gridview);
            holder.view = view.findViewById(R.id.view);
            holder.iv_img = (ImageView) view.findViewById(R.id.iv_imag);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A new grid adapter is built on every bind and is given the 1-based stage number along
        // with that stage's modules.
        holder.gridview.setAdapter(new CouresInfoItemAdapter(context, data.get(groupPosition).subs, buy_type, study_level, groupPosition + 1));
        // Hides the divider under the last stage only; with three stages, group 2 hides it and
        // groups 0 and 1 show it.
        holder.view.setVisibility(groupPosition == (getGroupCount() - 1) ? View.GONE : View.VISIBLE);

        // groupPosition is captured as final, and the module is looked up in data at tap time by
        // its grid position.
        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(context, "kczy_mk");
                if (data.get(groupPosition).subs.get(position).type == 0) {
                    Intent intent = new Intent(context, CouresStudyActivity.class);
                    // videoId and Coures_ID both carry the course id.
                    intent.putExtra("videoId", myCoures.courseid);
                    intent.putExtra("Coures_ID", myCoures.courseid);
                    intent.putExtra("Sub_ID", data.get(groupPosition).subs.get(position).subid);
                    // ids of all modules in this stage, separated by "/"
                    String sub = "";
                    for (int i = 0; i < data.get(groupPosition).subs.size(); i++) {
                        // Modules 11 and 12 give "11/12/", with a trailing slash after the last
                        // id.
                        sub += data.get(groupPosition).subs.get(i).subid + "/";
                    }
                    intent.putExtra("subids", sub);
                    context.startActivity(intent);

                } else {
                    // Practice opens unless buy_type is 0, or buy_type is 1 with study_level 1.
                    // For example, buy_type 1 with level 2 proceeds, while buy_type 1 with level 1
                    // goes to sign-up.
                    if (!(buy_type == 0 || (buy_type == 1 && study_level == 1))) {
                        // A p_status of 0 means practice has not started, so only the tip is
                        // shown.
                        if (data.get(groupPosition).subs.get(position).p_status != 0) {
                            Intent intent = new Intent(context, CouresPractiseActivity.class);
                            intent.putExtra("Coures_ID", myCoures.courseid);
                            intent.putExtra("Sub_ID", data.get(groupPosition).subs.get(position).subid);
                            intent.putExtra("Note_ID", data.get(groupPosition).subs.get(position).nodeid);
                            intent.putExtra("Practise_ID", data.get(groupPosition).subs.get(position).practiseid);
                            intent.putExtra("Class_ID", class_id);
                            context.startActivity(intent);
                        } else {
                            TipsToast.showTips(context, 0, R.string.p_not_start);
                        }

                    } else {
                        // Records the click in the statistics database before showing the sign-up
                        // dialog for this course.
                        dbStatisticsOpenHepler.addStatistic(2, new MainClicksInfo(TimeTools.format6(), myCoures.courseid, 0, 1, 0));
                        DialogSignUp.show(context, myCoures.courseid, myCoures.name, 1);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Children report selectable, though module taps are delivered through the grid's own
     * listener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
