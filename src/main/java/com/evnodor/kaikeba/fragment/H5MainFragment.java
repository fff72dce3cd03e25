/*
 * Shows url in a WebView with JavaScript and DOM storage on. Tools.setLoading shows the loading
 * state, and webViewClient gets the root view, the WebView, this fragment and iMainView. onClick
 * reloads the same url for either refresh view. The WebView follows the fragment's pause and
 * resume and is destroyed with it.
 */
package com.evnodor.kaikeba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.webViewClient;
import com.evnodor.kaikeba.view.IMainView;

/**
 * Page 0 "课程" of the course introduction: the course's H5 page, its links handled by
 * webViewClient with the host screen as IMainView.
 */
public class H5MainFragment extends Fragment implements View.OnClickListener {
    private View view;
    private WebView webview;
    /**
     * Set by the factories; H5CouresInfoFragment shows its own page through the same code.
     */
    protected String url;
    /**
     * Only this class's factory sets it; fragments made by H5CouresInfoFragment.getInstance hand
     * null to webViewClient.
     */
    protected IMainView iMainView;

    public static H5MainFragment getInstance(int coures_id, IMainView iMainView) {
        H5MainFragment fragment = new H5MainFragment();
        fragment.url = ConnectServer.H5_IP + "/course/" + coures_id;
        fragment.iMainView = iMainView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_h5_page, null);
        webview = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        // The settings are applied only when the WebView returns a settings object.
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // The fragment is the click listener here and in Tools.setLoading, and onClick answers the
        // two refresh ids.
        webview.setWebViewClient(new webViewClient(getActivity(), view, webview, this, iMainView));
        Tools.setLoading(getActivity(), view, Tools.Loading, this);
        webview.loadUrl(url);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both refresh views reset to the loading state and load the same url again.
            case R.id.tv_error_refresh:
            case R.id.tv_not_net_refresh:
                Tools.setLoading(getActivity(), view, Tools.Loading, this);
                webview.loadUrl(url);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            // The check covers a fragment whose view was never created.
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // The WebView is destroyed before the fragment itself is torn down.
            webview.destroy();
        }
        super.onDestroy();
    }
}
