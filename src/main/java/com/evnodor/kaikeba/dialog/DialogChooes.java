/*
 * Builds and shows a single-choice AlertDialog whose labels and title depend on the type. The
 * label equal to current is pre-checked. A tap sends the chosen label to the handler and dismisses
 * the dialog.
 */
package com.evnodor.kaikeba.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.Arrays;

/**
 * Single-choice picker for one user field: the pick is posted to the handler as
 * Message{what = type, obj = label}. The labels are those the save code maps.
 */
public class DialogChooes {
    /**
     * These values are both the message what codes and the keys for labels and title.
     */
    public static final int SEX = 1;
    public static final int CITY = 2;
    public static final int EDUCATION = 3;
    public static final int BirthDay = 4;
    public static final int Target = 5;
    public static final int Basis = 6;
    public static final int idtype = 7;

    private static String[] labels(int type) {
        switch (type) {
            case SEX:
                return new String[]{"未知", "女", "男"};
            case CITY:
                return new String[]{"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉", "西安", "其他"};
            case EDUCATION:
                return new String[]{"本科", "大专", "硕士", "博士", "中专", "高中"};
            case Target:
                return new String[]{"找工作", "转行", "提升技能", "兴趣爱好"};
            case Basis:
                return new String[]{"零基础", "有一些基础", "已从事相关工作"};
            case idtype:
                return new String[]{"学生", "已经工作"};
            default:
                // BirthDay and unknown types get no items, so the dialog shows only its title.
                return new String[0];
        }
    }

    private static String title(int type) {
        switch (type) {
            case SEX:
                return "性别";
            case CITY:
                return "城市";
            case EDUCATION:
                return "学历";
            case BirthDay:
                return "出生日期";
            case Target:
                return "学习目标";
            case Basis:
                return "基础";
            default:
                // idtype, and any type not listed above, falls through to the title 身份.
                return "身份";
        }
    }

    /**
     * @param current the label shown now; it is checked in the list
     */
    public static AlertDialog show(Context context, final int type, String current, final Handler handler) {
        final String[] labels = labels(type);
        return new AlertDialog.Builder(context)
                .setTitle(title(type))
                .setSingleChoiceItems(labels, Arrays.asList(labels).indexOf(current), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label text, not its index, is sent, on the handler's own thread.
                        // handler must not be null.
                        handler.obtainMessage(type, labels[which]).sendToTarget();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
