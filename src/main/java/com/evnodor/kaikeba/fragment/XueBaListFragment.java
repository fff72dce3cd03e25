/*
 * Lists the articles of one community channel, identified by id, as a page in XueBaFragment's
 * pager. initView wraps a WenZhangDataAdapter in an LRecyclerViewAdapter, connects pull-to-refresh
 * to requestData(true) and load-more to requestData(false), and then loads the first page.
 * requestData queries "/v2/community/list/" plus id, keeps results in dataList and the adapter,
 * and tracks the current page number in page. Loading, success and error overlays go through
 * Tools.setLoading, and their retry buttons come back to onClick.
 */
package com.evnodor.kaikeba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.WenZhangDataAdapter;
import com.evnodor.kaikeba.model.SearchWZInfo;
import com.evnodor.kaikeba.model.inmodel.MyCouresnModel;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class XueBaListFragment extends Fragment implements View.OnClickListener {

    /**
     * Page size, passed both to MyCouresnModel and to refreshComplete.
     */
    private final static int REQUEST_COUNT = 10;
    private final static int TOTAL_COUNTER = 34;

    /**
     * Static, so a single counter is shared by every instance of this fragment.
     */
    private static int mCurrentCounter = 0;
    private static final String TAG = "lzx";
    private LRecyclerView mRecyclerView = null;
    private WenZhangDataAdapter mWenZhangDataAdapter = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private LinearLayout ll_empty;
    /**
     * Channel id as a string; it fills the %s in the list URL.
     */
    public String id;
    ArrayList<SearchWZInfo> dataList=new ArrayList<>();
    private MyVolley volley;

    public XueBaListFragment() {
    }
    public static XueBaListFragment mInstance;
    /**
     * Same pattern as XueBaFragment.getInstance: a new instance on each call, stored in the static
     * mInstance, with id set on the field.
     */
    public static XueBaListFragment getInstance(String id){
        mInstance = new XueBaListFragment();
        mInstance. id = id;
        return  mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in the view field because the loading overlays and callbacks pass it to
        // Tools.setLoading.
        this.view =inflater.inflate(R.layout.sample_ll_search, null);
        initView(view);
      return   view;
    }

    private View view ;
    private void initView( View view) {
          mRecyclerView = (LRecyclerView) view.findViewById(R.id.list);
          ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
          mWenZhangDataAdapter = new WenZhangDataAdapter(getActivity());
          mLRecyclerViewAdapter = new LRecyclerViewAdapter(mWenZhangDataAdapter);
          mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Must be set before the requestData call at the end of this method.
        volley=MyVolley.getInstance(getActivity());
         mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
          mRecyclerView.setRefreshProgressStyle(23);
          mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
          mRecyclerView.setLoadingMoreProgressStyle(22);
          mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
              @Override
              public void onRefresh() {
                  // The header is closed at once; the response calls refreshComplete again when
                  // the fresh page arrives.
                  mRecyclerView.refreshComplete(REQUEST_COUNT);
                  notifyDataSetChanged();
                  requestData(true);
              }
          });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //加载下一页数据
                requestData(false);
            }
        });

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

        //设置头部加载颜色
        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.view_color ,android.R.color.white);
        //设置底部加载颜色
        mRecyclerView.setFooterViewColor(R.color.colorAccent, R.color.view_color, android.R.color.white);
        //设置底部加载文字提示
        mRecyclerView.setFooterViewHint("拼命加载中","已经全部为你呈现了","网络不给力啊，点击再试一次吧");
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e(TAG, "onItemClick: " + position);
            }
        });
       mLRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

                Log.e(TAG, "onItemClick: " + position);
            }
        });
      // Runs last, after the adapters and listeners exist, because the response handlers use
      // mRecyclerView and both adapters.
      requestData(true);
    }
/**
 * Page number of the most recent request; it starts at 1 and a refresh resets it to 1.
 */
int page =1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * With isRefresh true, page is reset to 1 and the list is replaced. With false, page is
     * incremented before the request (and taken back when it fails) and the results are appended.
     * dataList and the adapter always receive the same items, so they stay in step.
     */
    public void requestData(boolean isRefresh) {
        if(isRefresh) {
            page=1;
            Tools.setLoading(getActivity(), view, Tools.Loading, XueBaListFragment.this);
            // The first-page request targets e.g. "/v2/community/list/5" for id "5", with
            // MyCouresnModel(1, 10) as its parameter string.
            volley.quest(MyVolley.GET, String.format("/v2/community/list/%s", id), new MyCouresnModel(page, REQUEST_COUNT).toString(), null, false, getActivity(), new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    ConnectServer.Print("文章列表"+response.toString());
                    GetSearchWZOutModel1 model = MapperUtil.JsonToT(getActivity(), response.toString(), GetSearchWZOutModel1.class);

                    if (Tools.isOK(getActivity(), model, true)) {
                        if (model.data != null) {
                           mRecyclerView.setVisibility(View.VISIBLE);
                            // Both the adapter and dataList are cleared before the new results are
                            // added, so a refresh replaces the list.
                            mWenZhangDataAdapter. clear();
                            dataList.clear();
                            dataList .addAll(model .data .result);
                            mWenZhangDataAdapter.addAll(dataList);
                            mWenZhangDataAdapter.notifyDataSetChanged();
                            // Ends the pull-to-refresh or load-more indicator; REQUEST_COUNT is
                            // the count reported for this load.
                            mRecyclerView.refreshComplete(REQUEST_COUNT);
                            notifyDataSetChanged();
                            Tools.setLoading(getActivity(), XueBaListFragment.this.view, Tools.Load_Success, XueBaListFragment.this);
                        }

                    } else {
                        Tools.setLoading(getActivity(), XueBaListFragment. this.view, Tools.Load_Severce_Error, XueBaListFragment.this);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Tools.setLoading(getActivity(), XueBaListFragment. this.view, Tools.Load_Net_Error, XueBaListFragment.this);
                }
            });
        }else{
            page++;
            // Unlike the refresh request, the page is also sent in the query string: after an
            // increment to 2 the path becomes "/v2/community/list/5?page=2&pageSize=10", where the
            // literal 10 matches REQUEST_COUNT.
            volley.quest(MyVolley.GET, String.format("/v2/community/list/%s", id)+"?page="+page+"&pageSize=10", new MyCouresnModel(page, REQUEST_COUNT).toString(), null, false, getActivity(), new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    GetSearchWZOutModel1 model = MapperUtil.JsonToT(getActivity(), response.toString(), GetSearchWZOutModel1.class);

                    if (Tools.isOK(getActivity(), model, true)) {
                        if (model.data != null) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Appends to the existing items, so dataList grows page by page.
                        dataList.addAll(model .data .result);
                            Tools.setLoading(getActivity(), XueBaListFragment. this.view, Tools.Load_Success ,XueBaListFragment.this);
                            mWenZhangDataAdapter.addAll(model.data.result);
                            mWenZhangDataAdapter.notifyDataSetChanged();
                            mRecyclerView.refreshComplete(REQUEST_COUNT);
                            notifyDataSetChanged();
                            Tools.setLoading(getActivity(), XueBaListFragment. this .view, Tools.Load_Success,XueBaListFragment.this);
                        }

                    } else {
                        // Taking back the increment lets the next load-more ask for the same page
                        // again: if page 3 fails, page returns to 2 and the next attempt requests
                        // 3.
                        page--;
                        Tools.setLoading(getActivity(), XueBaListFragment. this.view, Tools.Load_Severce_Error, XueBaListFragment.this);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    page--;
                    Tools.setLoading(getActivity(), XueBaListFragment. this.view, Tools.Load_Net_Error, XueBaListFragment.this);
                }
            });
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the hosting activity; menu_refresh makes the list refresh as if the user had
        // pulled it. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.menu_refresh) {
            mRecyclerView.forceToRefresh();
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_error_refresh:
                // The retry buttons on the overlays reload from page 1 and show the Loading state
                // until the response replaces it.
                requestData(true);
                Tools.setLoading(getActivity(), view, Tools.Loading, XueBaListFragment.this);
                break;
            case R.id.tv_not_net_refresh:
                requestData(true);
                Tools.setLoading(getActivity(), view, Tools.Loading, XueBaListFragment.this);
                break;
            default:
                break;
        }

    }

}
