package com.evnodor.kaikeba.cc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnodor.kaikeba.cc.model.DownloadInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the CC download records across starts, one JSON entry per video id in a preferences file.
 */
public class DataSet {
    private static SharedPreferences preferences;
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        preferences = context.getSharedPreferences("cc_download_info", Context.MODE_PRIVATE);
    }

    /**
     * Stores the record under its video id, replacing an older one. Called from the downloader's
     * thread; apply() writes in the background.
     */
    public static void updateDownloadInfo(DownloadInfo downloadInfo) {
        if (preferences != null) {
            preferences.edit().putString(downloadInfo.getVideoId(), gson.toJson(downloadInfo)).apply();
        }
    }

    /**
     * Every stored record; empty before init.
     */
    public static List<DownloadInfo> getDownloadInfos() {
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        if (preferences != null) {
            for (Object json : preferences.getAll().values()) {
                infos.add(gson.fromJson(json.toString(), DownloadInfo.class));
            }
        }
        return infos;
    }
}
