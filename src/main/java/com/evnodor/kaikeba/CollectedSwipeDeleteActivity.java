/*
 * Shows the user's collected items in a pull-to-refresh list whose rows can be swiped to delete.
 * The refresh call at the end of onCreate starts the first load. The refresh listener clears the
 * rows and calls requestData, which fetches the whole collection in one GET with the user's token,
 * refills dataList and the adapter, and ends the refresh state. A swipe delete posts a cancel
 * request for that item and removes its row only once the server answers. Loading, success and
 * error screens are drawn over the window through Tools.setLoading, with this activity as the
 * click listener.
 */
package com.evnodor.kaikeba;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.adapter.SwipeMenuAdapter;
import com.evnodor.kaikeba.model.CollectedInfo;
import com.evnodor.kaikeba.model.inmodel.CancleCollectInModel;
import com.evnodor.kaikeba.model.outmodel.GetCollectedOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class CollectedSwipeDeleteActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = "lzx";
	private LRecyclerView mRecyclerView = null;
	private SwipeMenuAdapter mDataAdapter = null;
	private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

	private static final int REQUEST_COUNT = 10;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them; each pull-to-refresh sets it back to zero.
	 */
	private static int mCurrentCounter = 0;
	private static final int TOTAL_COUNTER = 64;

	private boolean isRefresh = false;
	/**
	 * Holds the items from the latest load and is handed to the adapter at start; requestData
	 * clears and refills it on every successful load.
	 */
	ArrayList<CollectedInfo> dataList = new ArrayList<>();
	private Handler handler = new Handler();

	private MyVolley volley;
	private DataManager dataManager;
	private ImageView title_back;
	private LinearLayout ll_empty;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collect_loading);

		// The window flags and the black status bar are set only on API 22 and above; older
		// devices keep the theme's look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(Color.BLACK);
		}
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		TextView title_content = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_content.setText(R.string.my_collect);
		mRecyclerView = (LRecyclerView) findViewById(R.id.list1);
		volley = MyVolley.getInstance(this);
		dataManager = DataManager.getInstance(this);
		mDataAdapter = new SwipeMenuAdapter(this);

		mDataAdapter.setDataList(dataList);
		mDataAdapter.setOnDelListener(new SwipeMenuAdapter.onSwipeListener() {
			@Override
			public void onDel(final int position) {
				// The collection id is read from the current list at position. It goes both into the
				// URL path and into the request body.
				final CollectedInfo info = mDataAdapter.getDataList().get(position);
				volley.quest(MyVolley.POST,"/v2/qa/collection/cancel/"+info.id,new CancleCollectInModel(info.id,1).toString(),dataManager.getUser_Token(),false, CollectedSwipeDeleteActivity.this, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						GetCollectedOutModel out = MapperUtil.JsonToT(CollectedSwipeDeleteActivity.this,jsonObject.toString(), GetCollectedOutModel.class);
						// The list changes only after the server answers. pos is where the item is
						// now: an earlier delete may have moved it, and a refresh may have dropped it.
						int pos = mDataAdapter.getDataList().indexOf(info);
						if (pos < 0) {
							return;
						}
						mDataAdapter.getDataList().remove(pos);
						mDataAdapter.notifyItemRemoved(pos);
						// When the removed row was the last one, no rows follow it and nothing
						// needs rebinding. For example, removing position 2 from five rows leaves
						// four, so rows 2 to 3 (a count of 2) are rebound and show their new
						// positions.
						if (pos != mDataAdapter.getDataList().size()) {
							mDataAdapter.notifyItemRangeChanged(pos, mDataAdapter.getDataList().size() - pos);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure the row stays in the list and only the network error screen
						// is shown.
						Tools.setLoading(CollectedSwipeDeleteActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CollectedSwipeDeleteActivity.this);
					}
				});
			}

			@Override
			public void onTop(int pos) {

			}
		});

		// The LRecyclerView is given this wrapper rather than the SwipeMenuAdapter itself, so
		// whole-list changes are also announced through the wrapper.
		mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);

		mRecyclerView.setAdapter(mLRecyclerViewAdapter);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setArrowImageView(R.drawable.loading_01);

		mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Old rows are dropped before the request goes out, so stale items are not shown
				// while the new load runs.
				mDataAdapter.clear();
				mLRecyclerViewAdapter.notifyDataSetChanged();
				mCurrentCounter = 0;
				isRefresh = true;
				requestData(true);
			}
		});

		// All collected items arrive in one request, so there is never more to load
		mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				mRecyclerView.setNoMore(true);
			}
		});

		// This starts the refresh listener above, which makes the first load of the screen.
		mRecyclerView.refresh();


	}

	private void notifyDataSetChanged() {
		mLRecyclerViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			this.finish();
		}
	}

	int page;
	private void requestData(boolean isRefresh) {
		page = 1;
		// The loading screen covers the window until a success or error state replaces it in one
		// of the callbacks below.
		Tools.setLoading(CollectedSwipeDeleteActivity.this,getWindow().getDecorView(),Tools.Loading,CollectedSwipeDeleteActivity.this);
		volley.quest(MyVolley.GET,"/v2/students/collection",null,dataManager.getUser_Token(),false, CollectedSwipeDeleteActivity.this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				GetCollectedOutModel out = MapperUtil.JsonToT(CollectedSwipeDeleteActivity.this,jsonObject.toString(), GetCollectedOutModel.class);
				// Tools.isOK decides whether the reply counts as a success; any other reply shows
				// the server error screen and still ends the refresh.
				if (Tools.isOK(CollectedSwipeDeleteActivity.this,out,true)) {
					if (out.data != null) {
						if ( out.data.list.size() == 0) {
							// An empty result shows the empty view. The clearing below still runs,
							// so earlier rows disappear too.
							ll_empty.setVisibility(View.VISIBLE);
						}
						// Both the adapter and dataList are emptied before the new items go in, so
						// a load replaces the earlier rows and never appends to them.
						mDataAdapter.clear();
						dataList.clear();
						dataList.addAll(out.data.list);
						Tools.setLoading(CollectedSwipeDeleteActivity.this, getWindow().getDecorView(), Tools.Load_Success, CollectedSwipeDeleteActivity.this);
						mDataAdapter.addAll(dataList);

						mDataAdapter.notifyDataSetChanged();
						// This ends the refresh header. REQUEST_COUNT (10) is the row count passed
						// on to the library.
						mRecyclerView.refreshComplete(REQUEST_COUNT);
						mLRecyclerViewAdapter.notifyDataSetChanged();

					}
				} else {
					Tools.setLoading(CollectedSwipeDeleteActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CollectedSwipeDeleteActivity.this);
					mRecyclerView.refreshComplete(REQUEST_COUNT);
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Tools.setLoading(CollectedSwipeDeleteActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CollectedSwipeDeleteActivity.this);
				// A failed load also ends the pull-to-refresh state, so the list can be pulled again.
				mRecyclerView.refreshComplete(REQUEST_COUNT);
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main_refresh, menu);

		return true;
	}

	/**
	 * Home closes the screen, and the refresh item reruns the same onRefresh path as a pull. Any
	 * item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_refresh) {
			mRecyclerView.forceToRefresh();
		}

		return true;
	}

	/**
	 * The handler keeps only a weak reference, so a queued message does not keep a closed activity
	 * alive. Messages that arrive after the activity is gone or finishing are dropped.
	 */
	private static class PreviewHandler extends Handler {

		private WeakReference<CollectedSwipeDeleteActivity> ref;

		PreviewHandler(CollectedSwipeDeleteActivity activity) {
			ref = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			CollectedSwipeDeleteActivity activity = ref.get();


			if (activity == null || activity.isFinishing()) {
				return;
			}

			// Codes -1 and -3 end the refresh state and redraw the list. Code -2 only redraws, and
			// other codes are ignored.
			switch (msg.what) {
				case -1:
					activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
					activity.notifyDataSetChanged();
					break;

				case -2:
					activity.notifyDataSetChanged();
					break;

				case -3:
					activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
					activity.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	}

	private View.OnClickListener mFooterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reloads the whole collection through the same request as a refresh, passing false
			// for the refresh flag.
			requestData(false);
		}
	};
}
