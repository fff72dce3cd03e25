/*
 * Shows article search results for one search word in a list that pulls down to refresh and loads
 * more on scroll, fetching 10 items per page from the server's /v2/search endpoint with type=1.
 * onCreateView builds the list and its adapters, then requestData loads page 1 and replaces
 * everything shown. Reaching the list end calls requestMoreData, which asks for the next page and
 * appends it. The search field, the page counter and dataList are the paging state these methods
 * share, and search is saved across recreation under "search1". Loading, success and error screens
 * go through Tools.setLoading, and its retry views call back into onClick, which reruns the
 * first-page request.
 */
package com.evnodor.kaikeba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.WenZhangDataAdapter;
import com.evnodor.kaikeba.model.SearchWZInfo;
import com.evnodor.kaikeba.model.outmodel.GetSearchWZOutModel1;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchWenZhangFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "lzx";

    /**
     * Passed to refreshComplete after each load; the request URLs below write their pageSize of 10
     * out directly rather than reading this constant.
     */
    private static final int REQUEST_COUNT = 10;

    private static final int TOTAL_COUNTER = 34;
    private static int mCurrentCounter = 0;

    private LRecyclerView mRecyclerView = null;

    private WenZhangDataAdapter mWenZhangDataAdapter = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    private MyVolley volley;
    public static SearchWenZhangFragment mInstance;
    public String search;
    private View view;
    private LinearLayout ll_empty;


    /**
     * Replaces the static mInstance on every call, so mInstance always points at the fragment
     * created last, carrying the given key in search.
     */
    public static SearchWenZhangFragment getInstance(String key) {
        mInstance = new SearchWenZhangFragment();
        mInstance.search = key;
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because the response callbacks pass it to Tools.setLoading.
        // Every time the view is created, page 1 is fetched again for the current search.
        view = inflater.inflate(R.layout.sample_ll_search, null);

        initView(view);
        requestData(search);
        return view;
    }

    private void initView(View view) {

        // Both ids must exist in sample_ll_search, since the response handlers use mRecyclerView
        // and ll_empty without null checks.
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.list);

        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        //3.创建数据适配器
        mWenZhangDataAdapter = new WenZhangDataAdapter(getActivity());
        // 4.创建适配器的 内层包装器(添加“自定义Header”和“加载更多”布局显示)
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mWenZhangDataAdapter);
        // 5.设置适配器
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        volley = MyVolley.getInstance(getActivity());

        // 7.设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 8.设置刷新样式
        mRecyclerView.setRefreshProgressStyle(23);

        //箭头图片
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mRecyclerView.setLoadingMoreProgressStyle(22);

        // 7.下拉刷新监听
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down does not fetch again; it stops the refresh indicator and redraws the
                // rows already held.
                mRecyclerView.refreshComplete(REQUEST_COUNT);
                notifyDataSetChanged();
            }
        });

        // 7.上拉加载更多监听
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the search field, so more pages follow the word of the last requestData
                // call.
                requestMoreData(search);
            }
        });

        // 8.滚动状态监听
        mRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            @Override
            public void onScrollStateChanged(int state) {
            }
        });

        // 8.下拉刷新Header 样式设置
        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.view_color, android.R.color.white);

        // 8.上拉加载更多Footer 样式设置
        mRecyclerView.setFooterViewColor(R.color.colorAccent, R.color.view_color, android.R.color.white);
        // 8.上拉加载更多Footer 提示语设置
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        // 8.RecyclerView Item 点击事件
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        // 8.RecyclerView Item 长按事件
        mLRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab rebuilt by the system (screen turned) gets its word back from the saved state.
        if (savedInstanceState != null) {
            search = savedInstanceState.getString("search1");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search1", search);
    }

    private void notifyDataSetChanged() {
        // 9.刷新适配器
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * dataList mirrors what the adapter holds, and page is the last page number requested,
     * starting at 1.
     */
    ArrayList<SearchWZInfo> dataList = new ArrayList<SearchWZInfo>();
    int page = 1;

    /**
     * Loads the first page and replaces the whole list with it.
     */
    public void requestData(final String key) {
        // Resetting to 1 makes the next load-more ask for page 2, whatever was loaded before.
        page = 1;
        // Writes the key to the fragment held in the static mInstance, which is the one
        // getInstance made last.
        mInstance.search = key;
        // Passing this registers the fragment as click listener for the retry views that Tools may
        // show.
        Tools.setLoading(getActivity(),view,Tools.Loading,this);
        RequestQueue queue = MyApplication.getHttpQueue();

        // If UTF-8 encoding throws, the raw key goes into the URL; otherwise "a b" becomes "a+b".
        String encode = key;
        try {
            encode = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For word "java" this requests ConnectServer.IP +
        // "/v2/search?type=1&word=java&pageSize=10&page=1".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ConnectServer.IP + "/v2/search?type=1&word=" + encode + "&pageSize=10&page=" + page, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                ConnectServer.Print("搜索结果" + res.toString());

                GetSearchWZOutModel1 model = MapperUtil.JsonToT(getActivity(), res.toString(), GetSearchWZOutModel1.class);

                // When Tools.isOK rejects the model, the server-error screen is shown and the list
                // is left as it was.
                if (Tools.isOK(getActivity(), model, true)) {
                    if (model != null) {
                        // An empty first page shows the empty view, hides the list, and
                        // setNoMore(true) keeps load-more from firing.
                        if (model.data == null || model.data.result.size() == 0) {
                            Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchWenZhangFragment.this);
                            ll_empty.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            mRecyclerView.setNoMore(true);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // Clearing both the adapter and dataList first makes a new search
                            // replace the old results instead of appending to them.
                            mWenZhangDataAdapter.clear();
                            dataList.clear();
                            dataList.addAll(model.data.result);

                            Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchWenZhangFragment.this);
                            mWenZhangDataAdapter.addAll(dataList);
                            mWenZhangDataAdapter.notifyDataSetChanged();
                            // Ends the refresh or loading indicator that started this request.
                            mRecyclerView.refreshComplete(REQUEST_COUNT);
                            // 刷新适配器
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                            Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchWenZhangFragment.this);
                        }
                    }
                } else {
                    Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, SearchWenZhangFragment.this);
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure page stays 1, so a retry through onClick starts from the
                // same page.
                ConnectServer.Print(error.toString());
                Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, SearchWenZhangFragment.this);

            }
        });
        queue.add(stringRequest);
    }

    public void requestMoreData(String key) {
        // page is raised before the request is sent, and it stays raised when the response
        // succeeds or comes back empty; a failed page is taken back, so the next load asks again.
        page++;
        RequestQueue queue = MyApplication.getHttpQueue();
        String encode = key;
        try {
            encode = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ConnectServer.IP + "/v2/search?type=1&word=" + encode + "&pageSize=10&page=" + page, new Response.Listener<String>() {


            @Override
            public void onResponse(String res) {
                ConnectServer.Print("搜索结果" + res.toString());

                GetSearchWZOutModel1 model = MapperUtil.JsonToT(getActivity(), res.toString(), GetSearchWZOutModel1.class);

                if (Tools.isOK(getActivity(), model, true)) {
                    if (model != null) {
                        // An empty later page leaves the shown rows in place; setNoMore ends
                        // paging, and page keeps its raised value.
                        if (model.data == null || model.data.result.size() == 0) {
                            Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchWenZhangFragment.this);
                            mRecyclerView.setNoMore(true);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);

                            // The adapter receives only the new page, not dataList, so earlier
                            // rows are not added twice; after pages 1 and 2 of 10 each, both hold
                            // 20 rows.
                            dataList.addAll(model.data.result);
                            Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchWenZhangFragment.this);
                            mWenZhangDataAdapter.addAll(model.data.result);
                            mWenZhangDataAdapter.notifyDataSetChanged();
                            mRecyclerView.refreshComplete(REQUEST_COUNT);
                            // 刷新适配器
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                            Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchWenZhangFragment.this);
                        }
                    }
                } else {
                    // Taking the page back means the next load-more asks for the same page number
                    // again.
                    page--;
                    Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, SearchWenZhangFragment.this);
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConnectServer.Print(error.toString());
                page--;
                Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, SearchWenZhangFragment.this);


            }
        });
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the hosting activity; menu_refresh starts a pull-down, which runs the
        // onRefresh listener set in initView.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.menu_refresh) {
            mRecyclerView.forceToRefresh();
        }
        // Returns true for every item, so no other handler sees any menu selection.
        return true;
    }

    /**
     * Both retry views, the no-network one and the server-error one, run requestData again with
     * the current search. The loading state is then set on the clicked view v, not on the
     * fragment's root view.
     */
    @Override
    public void onClick(View v) {
        // Clicks on any other view id do nothing.
        switch (v.getId()) {
            case R.id.tv_not_net_refresh:// 无网络服务
                requestData(search);
                Tools.setLoading(getActivity(), v, Tools.Loading, this);
                break;
            case R.id.tv_error_refresh://服务器繁忙

                requestData(search);
                Tools.setLoading(getActivity(), v, Tools.Loading, this);
                break;
        }
    }

}
