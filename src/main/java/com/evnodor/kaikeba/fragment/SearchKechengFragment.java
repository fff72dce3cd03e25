/*
 * Shows course search results for one keyword in a pull-to-refresh list. getInstance stores the
 * keyword, and onCreateView builds the list and immediately calls requestData. requestData sends a
 * single GET for type 3 with pageSize 200 and either fills KeChengDataAdapter or shows the empty
 * layout. Loading, server-error and network-error states are drawn by Tools.setLoading with this
 * fragment as click listener, so its retry buttons come back to onClick and repeat the same
 * search. The keyword survives recreation through the saved instance state.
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
import com.evnodor.kaikeba.adapter.KeChengDataAdapter;
import com.evnodor.kaikeba.model.SearchKCInfo;
import com.evnodor.kaikeba.model.outmodel.GetSearchKCOutModel1;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchKechengFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "lzx";
	private View view;
	private LRecyclerView mRecyclerView = null;
	private KeChengDataAdapter mKeChengDataAdapter = null;
	private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

	private static final int TOTAL_COUNTER = 34;
	private static final int REQUEST_COUNT = 10;
	private static int mCurrentCounter = 0;
	private MyVolley volley;
	ArrayList<SearchKCInfo> dataList = new ArrayList<SearchKCInfo>();
	String search;int page;
	private LinearLayout ll_empty;
	public static SearchKechengFragment mInstance;
	/**
	 * Stores the keyword on the new instance and also makes it the static mInstance that
	 * requestData writes to.
	 */
	public static SearchKechengFragment getInstance(String key){
		mInstance = new SearchKechengFragment();
		mInstance.search = key;
		return mInstance;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in a field because each Tools.setLoading call in the callbacks needs
		// the root view.
		view = inflater.inflate(R.layout.sample_ll_search, null);
		initView(view);
		requestData(search);
		return view;
	}

	private void initView(View view) {
		mRecyclerView = (LRecyclerView)view.findViewById(R.id.list);
		ll_empty = (LinearLayout)view.findViewById(R.id.ll_empty);
		mKeChengDataAdapter = new KeChengDataAdapter(getActivity());
		mLRecyclerViewAdapter = new LRecyclerViewAdapter(mKeChengDataAdapter);
		mRecyclerView.setAdapter(mLRecyclerViewAdapter);
		volley = MyVolley.getInstance(getActivity());
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		//设置下拉刷新样式
		mRecyclerView.setRefreshProgressStyle(23);
		//设置下拉刷新箭头
		mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
		//设置加载更多样式
		mRecyclerView.setLoadingMoreProgressStyle(22);
		mRecyclerView.setOnRefreshListener(new OnRefreshListener() {//下拉刷新
			@Override
			public void onRefresh() {
				// Pulling down only ends the refresh animation and redraws the list; no new
				// request is sent, so the shown results stay the same.
				mRecyclerView.refreshComplete(REQUEST_COUNT);
				mLRecyclerViewAdapter.notifyDataSetChanged();
			}
		});

		mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.view_color ,android.R.color.white );
		mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tab rebuilt by the system (screen turned) gets its word back from the saved state.
		if (savedInstanceState != null) {
			search = savedInstanceState.getString("search");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("search", search);
	}
	private void notifyDataSetChanged(){
		mLRecyclerViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取网络数据
	 */
	public void requestData(String key) {
		// The key is written to the static mInstance, the fragment most recently built by
		// getInstance, not necessarily this one.
		mInstance.search = key;
		// The loading state is shown before the request so the user sees progress until a callback
		// replaces it.
		Tools.setLoading(getActivity(), view, Tools.Loading, this);
		RequestQueue mQueue = MyApplication.getHttpQueue();
		try {
			// Encodes the keyword for the query string, so "a b" becomes "a+b". UTF-8 is a charset
			// every Java platform must support, so the catch leaves the raw key in place only in
			// theory.
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ConnectServer.Print("搜索内容?type=3&word=" + key + "&pageSize=200");
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				ConnectServer.IP + "/v2/search?type=3&word=" + key + "&pageSize=200",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ConnectServer.Print("搜索结果" + response.toString());
						GetSearchKCOutModel1 responseModel = MapperUtil.JsonToT(getActivity(),response.toString(), GetSearchKCOutModel1.class);
						if (Tools.isOK(getActivity(), responseModel, true)) {
							if (responseModel != null) {
								// Results are shown only when data exists and its result list is
								// non-empty. The adapter and dataList are cleared first, so a
								// repeated search replaces the list instead of appending to it.
								if (responseModel.data!=null&&responseModel.data.result.size()!=0) {
									ll_empty.setVisibility(View.GONE);
									mRecyclerView.setVisibility(View.VISIBLE);
									mKeChengDataAdapter.clear();
									dataList.clear();
									dataList.addAll(responseModel.data.result);
									Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchKechengFragment.this);
									mKeChengDataAdapter.addAll(dataList);
									mKeChengDataAdapter.notifyDataSetChanged();
									mRecyclerView.refreshComplete(REQUEST_COUNT);
									mLRecyclerViewAdapter.notifyDataSetChanged();
									Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchKechengFragment.this);
								} else {
									Tools.setLoading(getActivity(), view, Tools.Load_Success, SearchKechengFragment.this);
									ll_empty.setVisibility(View.VISIBLE);
									mRecyclerView.setVisibility(View.GONE);
									// With no results, the list is hidden behind ll_empty and
									// marked as having no more pages.
									mRecyclerView.setNoMore(true);
								}
							}
						} else {
							// When Tools.isOK rejects the response, the server-error state is
							// shown; a transport failure takes the network-error state below
							// instead.
							Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, SearchKechengFragment.this);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ConnectServer.Print(arg0.toString());
				Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, SearchKechengFragment.this);
			}
		});
		mQueue.add(stringRequest);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		} else if (item.getItemId() == R.id.menu_refresh) {
			mRecyclerView.forceToRefresh();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both retry buttons from the error views repeat the search with the stored keyword.
		switch (v.getId()) {
			case R.id.tv_error_refresh:
				requestData(search);
				Tools.setLoading(getActivity(), v, Tools.Loading, this);
				break;
			case R.id.tv_not_net_refresh:
				requestData(search);
				Tools.setLoading(getActivity(), v, Tools.Loading, this);
				break;
		}
	}
}
