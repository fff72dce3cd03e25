/*
 * Runs an article search screen: pressing Enter in the text box sends the query, the results fill
 * a paged list, and scrolling to the end fetches the next page. A new query goes through search(),
 * which resets paging and calls requestData to replace the list, while load-more calls
 * requestMoreData to append. Both build the same GET URL from the encoded query and the shared
 * page field, parse the JSON into GetSearchWZOutModel1, and report loading, success, server error
 * or network error through Tools.setLoading on the window's decor view. The search field keeps the
 * last submitted query so that load-more and retry can repeat it.
 */
package com.evnodor.kaikeba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnodor.kaikeba.adapter.WenZhangDataAdapter;
import com.evnodor.kaikeba.fragment.SearchKechengFragment;
import com.evnodor.kaikeba.fragment.SearchWenZhangFragment;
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
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the cancel area and the retry ids, and is also passed
 * as the last argument of every Tools.setLoading call.
 */
public class SearchActivity1 extends FragmentActivity implements View.OnClickListener{

    public static final String TAG = "com.SearchActivity";

    /**
     * Holds the last query sent with Enter, not the live text box contents, so load-more and retry
     * repeat that query even if the box was edited afterwards.
     */
    public String search;
    public static SearchWenZhangFragment mInstance;
    EditText et_text;
    TextView tv_cancle;
    RelativeLayout rl_calcle;
    private LinearLayout ll_empty;

    /**
     * The decor view is what every Tools.setLoading call here receives, so the loading and error
     * states cover the whole window.
     */
    private View view;//用于刷新
    SearchKechengFragment kechengFragment;
    SearchWenZhangFragment wenZhangFragment;
    private List<Fragment> fragmentList;

    private LRecyclerView mRecyclerView = null;
    private WenZhangDataAdapter mWenZhangDataAdapter = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    /**
     * Passed to refreshComplete; the request URLs write pageSize=10 directly, so changing this
     * value alone does not change how many rows the server sends.
     */
    private static final int REQUEST_COUNT = 10;
    private static int mCurrentCounter = 0;
    private static final int TOTAL_COUNTER = 34;

    /**
     * Mirrors the rows in the list: requestData clears and refills it, and requestMoreData appends
     * each new page to it.
     */
    ArrayList<SearchWZInfo> dataList = new ArrayList<>();

    private MyVolley volley;
    /**
     * Pages count from 1. search() sets it back to 1 and requestMoreData() raises it before
     * sending (and takes it back when that page fails). For example, a new query fetches page 1
     * and the first load-more fetches page 2.
     */
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        PushAgent.getInstance(this).onAppStart();
        initView();

    }


    private void initView(){
        et_text = (EditText)findViewById(R.id.et_text);
        rl_calcle = (RelativeLayout)findViewById(R.id.rl_calcle);
        tv_cancle = (TextView)findViewById(R.id.tv_cancle);

        rl_calcle.setOnClickListener(this);
        et_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press sends one search;
                // returning true consumes it, and every other key returns false and is left to the
                // EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 先隐藏键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            SearchActivity1.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    search(et_text.getText().toString());
                    // The field is set after search() has started the request, but the response
                    // arrives later, so by the time load-more or retry run they read the new
                    // query.
                    search = et_text.getText().toString();
                    return true;
                }
                return false;
            }
        });
        // Puts the cursor after any text already in the box.
        et_text.setSelection(et_text.getText().toString().length());

        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        view = getWindow().getDecorView();

        // 初始化
        mWenZhangDataAdapter = new WenZhangDataAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mWenZhangDataAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        volley= MyVolley.getInstance(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        // Pull-to-refresh sends no request; it only ends the refresh indicator and redraws the
        // rows already loaded.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRecyclerView.refreshComplete(REQUEST_COUNT);
                mLRecyclerViewAdapter.notifyDataSetChanged();

            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the stored query, so this asks for the next page of whatever was last
                // submitted with Enter.
                requestMoreData(search);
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
        mRecyclerView.setFooterViewColor(R.color.colorAccent, R.color.view_color ,android.R.color.white);
        //设置底部加载文字提示
        mRecyclerView.setFooterViewHint("拼命加载中","已经全部为你呈现了","网络不给力啊，点击再试一次吧");

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        mLRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });


    }

    private void search(String content){
        // Resetting page to 1 and clearing the no-more flag matters after an earlier query reached
        // its end, otherwise load-more would stay off for the new one.
        page = 1;
        mRecyclerView.setNoMore(false);
        requestData(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            //重新刷新
            case R.id.tv_not_net_refresh:
            // Retry runs the search again from page 1, whatever load-more had reached.
            case R.id.tv_error_refresh:
                search(search);
                Tools.setLoading(SearchActivity1.this, this.view, Tools.Loading, SearchActivity1.this);
                break;
            case R.id.rl_calcle:
                finish();
                break;
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    /**
     * Replaces the whole list with the results for the current page, through the app's request
     * queue.
     */
    public void requestData(String content) {
        // The loading state is shown first, and each outcome below replaces it with success,
        // server error or network error.
        Tools.setLoading(SearchActivity1.this, view, Tools.Loading, SearchActivity1.this);
        RequestQueue mQueue = MyApplication.getHttpQueue();
        // Encoding keeps spaces, '&' and non-ASCII text from breaking the query string, for
        // example "a b" becomes "a+b". Java always supports UTF-8, so the catch leaves the raw
        // text in place only in theory.
        try {
            content = URLEncoder.encode(content,"UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // With query "java" and page 1 the path ends in
        // /v2/search?type=1&word=java&pageSize=10&page=1.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConnectServer.IP + "/v2/search"
                +"?type=1&word="+content+"&pageSize=10&page="+page,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        ConnectServer.Print("搜索结果"+response.toString());
                        GetSearchWZOutModel1 getSearchWZOutModel = MapperUtil.JsonToT(SearchActivity1.this,
                                response.toString(), GetSearchWZOutModel1.class);

                        // When Tools.isOK rejects the model, only the server-error state is shown
                        // and the list keeps its previous rows.
                        if(Tools.isOK(SearchActivity1.this, getSearchWZOutModel, true)) {
                            if (getSearchWZOutModel != null) {
                                // A non-empty result replaces everything: the adapter and dataList
                                // are both cleared before the new page is added, so rows from an
                                // earlier query never remain.
                                if (getSearchWZOutModel.data != null && getSearchWZOutModel.data.result.size() != 0)
                                {
                                    ll_empty.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mWenZhangDataAdapter.clear();
                                    dataList.clear();
                                    dataList.addAll(getSearchWZOutModel.data.result);
                                    Tools.setLoading(SearchActivity1.this, view, Tools.Load_Success, SearchActivity1.this);
                                    mWenZhangDataAdapter.addAll(dataList);
                                    mWenZhangDataAdapter.notifyDataSetChanged();
                                    mRecyclerView.refreshComplete(REQUEST_COUNT);
                                    mLRecyclerViewAdapter.notifyDataSetChanged();
                                    Tools.setLoading(SearchActivity1.this, view, Tools.Load_Success, SearchActivity1.this);
                                }
                                else
                                {
                                    Tools.setLoading(SearchActivity1.this, view, Tools.Load_Success, SearchActivity1.this);
                                    // An empty first page shows the empty view in place of the
                                    // list and marks no more, so the footer does not try to load
                                    // page 2.
                                    ll_empty.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                    mRecyclerView.setNoMore(true);
                                }
                            }
                        }
                        else
                        {
                            Tools.setLoading(SearchActivity1.this, view, Tools.Load_Severce_Error, SearchActivity1.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConnectServer.Print(error.toString());
                // page is not changed here, since requestData never raised it, and it stays at the
                // value search() set.
                Tools.setLoading(SearchActivity1.this, view, Tools.Load_Net_Error, SearchActivity1.this);
            }
        }
        );
        mQueue.add(stringRequest);
    }

    public void requestMoreData(String content) {
        // page is raised before the URL is built so that this request asks for the next page, for
        // example from 1 to 2. Both failure paths below lower it again, so the next attempt asks
        // for page 2 once more.
        page++;
        RequestQueue mQueue = MyApplication.getHttpQueue();
        try {
            content = URLEncoder.encode(content,"UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConnectServer.IP + "/v2/search"
                +"?type=1&word="+content+"&pageSize=10&page="+page,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        ConnectServer.Print("搜索结果"+response.toString());
                        GetSearchWZOutModel1 getSearchWZOutModel = MapperUtil.JsonToT(SearchActivity1.this,
                                response.toString(), GetSearchWZOutModel1.class);

                        if(Tools.isOK(SearchActivity1.this, getSearchWZOutModel, true)) {
                            if (getSearchWZOutModel != null) {
                                if (getSearchWZOutModel.data != null && getSearchWZOutModel.data.result.size() != 0)
                                {
                                    ll_empty.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    // Unlike requestData, nothing is cleared, and the adapter
                                    // receives only the new page's rows, which are added after the
                                    // rows already shown.
                                    dataList.addAll(getSearchWZOutModel.data.result);
                                    Tools.setLoading(SearchActivity1.this, view, Tools.Load_Success, SearchActivity1.this);
                                    mWenZhangDataAdapter.addAll(getSearchWZOutModel.data.result);
                                    mWenZhangDataAdapter.notifyDataSetChanged();
                                    mRecyclerView.refreshComplete(REQUEST_COUNT);
                                    mLRecyclerViewAdapter.notifyDataSetChanged();
                                    Tools.setLoading(SearchActivity1.this, view, Tools.Load_Success, SearchActivity1.this);
                                }
                                else
                                {
                                    // An empty later page keeps the rows already shown and does
                                    // not show the empty view; page stays raised, and the no-more
                                    // flag stops further load-more calls.
                                    Tools.setLoading(SearchActivity1.this, view, Tools.Load_Success, SearchActivity1.this);
                                    mRecyclerView.setNoMore(true);
                                }
                            }
                        }
                        else
                        {
                            // A rejected response lowers page so the same page is asked for again,
                            // but unlike the network-error path the no-more flag is left as it is.
                            page--;
                            Tools.setLoading(SearchActivity1.this, view, Tools.Load_Severce_Error, SearchActivity1.this);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ConnectServer.Print(error.toString());
                page--;
                Tools.setLoading(SearchActivity1.this, view, Tools.Load_Net_Error, SearchActivity1.this);
                // Ends the footer's loading state, so the next scroll to the end asks again.
                mRecyclerView.setNoMore(false);
            }
        }
        );
        mQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so the menu event counts as handled; menu_refresh calls
        // forceToRefresh on the list.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_refresh) {
            mRecyclerView.forceToRefresh();
        }
        return true;
    }

}
