package com.evnodor.kaikeba.fragment;

import android.net.Uri;

import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.utils.StringTools;

/**
 * Page 1 "详情" of the course introduction: the course's details page, opened at the given tag
 * when there is one.
 */
public class H5CouresInfoFragment extends H5MainFragment {

    public static H5CouresInfoFragment getInstance(int coures_id, String tag) {
        H5CouresInfoFragment fragment = new H5CouresInfoFragment();
        fragment.url = ConnectServer.H5_IP + "/course/" + coures_id + "/info"
                + (StringTools.isEmpty(tag) ? "" : "?tag=" + Uri.encode(tag));
        return fragment;
    }
}
