/*
 * Shows the course tab: once the page first becomes visible it binds its views and loads either
 * the signed-in student's courses or, for guests and for students with no courses, a public list
 * of system courses into a pull-to-refresh list. Visibility drives setup: setUserVisibleHint calls
 * onVisible, lazyLoad runs initView once, and initView ends with getResours, which picks the
 * request by login state. The courses response fills list and firstCourId and then calls
 * setLastStudy. setLastStudy reads a comma-separated last-study record from DataManager into the
 * curr_ fields, and the go-study button opens the study or practise screen from those fields.
 * onResume repeats getResours and setLastStudy once setup has run.
 */
package com.evnodor.kaikeba.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CouresPractiseActivity;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.CourseListMenuAdapter;
import com.evnodor.kaikeba.adapter.CourseListMyMenuAdapter;
import com.evnodor.kaikeba.adapter.SuperViewHolder;
import com.evnodor.kaikeba.model.Courseinfo;
import com.evnodor.kaikeba.model.CourseutModle;
import com.evnodor.kaikeba.model.inmodel.CourseListInModel;
import com.evnodor.kaikeba.model.inmodel.MyCouresnModel;
import com.evnodor.kaikeba.model.outmodel.GetCouresRoadMapOutModel;
import com.evnodor.kaikeba.model.outmodel.GetCourseOutModel;
import com.evnodor.kaikeba.model.outmodel.GetStudyOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.SampleHeader;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XiaoShuTongFragment extends Fragment implements View.OnClickListener,
		OnItemClickListener {
	/**
	 * Each call builds a fresh fragment and overwrites the shared mInstance, so mInstance refers
	 * to the most recently created one.
	 */
	public static XiaoShuTongFragment getInstance() {
		mInstance = new XiaoShuTongFragment();
		return mInstance;
	}

	public static XiaoShuTongFragment mInstance;

	/**
	 * Joins a fixed prefix to the simple class name, giving "com.cn.XiaoShuTongFragment".
	 */
	public static final String TAG = "com.cn." + XiaoShuTongFragment.class.getSimpleName();
	private LRecyclerView mRecyclerView = null;
	private CourseListMenuAdapter mDataAdapter = null;
	private CourseListMyMenuAdapter myDataAdapter = null;

	private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

	private MyVolley volley;

	private DataManager dataManager;

	/**
	 * Guards lazyLoad so that initView runs only once per fragment instance, together with its
	 * listeners and first request.
	 */
	boolean isFirst = true;
	/**
	 * Holds the own and free courses from the last successful courses response. Element 0 supplies
	 * firstCourId and the fallback resume course.
	 */
	List<Courseinfo> list = new ArrayList<>();
	/**
	 * Holds the system courses from the public query, shown to guests and to students without
	 * courses.
	 */
	ArrayList<CourseutModle.Single> dataList=new ArrayList<>();
	private int coures_id;
	/**
	 * Course id that getCourse_Syllabuses puts into the roadmap path.
	 */
	int firstCourId;
	TextView tv_go_study, tv_pre_title;
	private LinearLayout ll_empty;
	private View view;
	RelativeLayout  ll_no_course,rl_my_course ;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads the hint back after super has stored it, so isVisible matches the framework's
		// value before onVisible runs lazyLoad.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected boolean isVisible;

	/**
	 * 可见
	 */
	protected void onVisible() {
		lazyLoad();
	}

	protected void lazyLoad() {
		// Returns early while hidden, so views are bound only after the tab is shown.
		if (!isVisible) {
			return;
		}
		if (isFirst ) {
			initView(view);
			isFirst = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The null parent means no layout params come from the container. The inflated view is
		// kept for initView and for every Tools.setLoading call.
		view = inflater.inflate(R.layout.fragment_xiaoshutong,
				null);
		return view;
	}

	private void initView(View view) {
		// volley and dataManager are first set here, so onResume does nothing until this has run
		// once, and every request method relies on them.
		volley = MyVolley.getInstance(getActivity());
		dataManager = DataManager.getInstance(getActivity());
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		mRecyclerView = (LRecyclerView) view.findViewById(R.id.list);
		tv_pre_title = (TextView) view.findViewById(R.id.tv_pre_title);
		tv_go_study = (TextView) view.findViewById(R.id.tv_go_study);
		rl_my_course = (RelativeLayout) view.findViewById(R.id.rl_my_course);
		tv_go_study.setOnClickListener(this);
		// Pull-to-refresh repeats the login-state branch of getResours but leaves the visibility
		// of rl_my_course alone.
		mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(dataManager.getLoginState()){
					getCourses();

				}else {

					mDataAdapter = new CourseListMenuAdapter(getActivity());
					mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
					mRecyclerView.setAdapter(mLRecyclerViewAdapter);
					mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
					mRecyclerView.setRefreshProgressStyle(22);
					mRecyclerView.setArrowImageView(R.drawable.loading_01);
					View header =new SampleHeader(getActivity());

					mLRecyclerViewAdapter.addHeaderView(new SampleHeader(getActivity()));
					 ll_no_course = (RelativeLayout) header.findViewById(R.id.ll_no_course);

					getData(true);
				}

			}
		});
		getResours();
	}

	public void getResours() {
		if(dataManager.getLoginState()){
			rl_my_course.setVisibility(View.VISIBLE);
			getCourses();

		}else {
			rl_my_course.setVisibility(View.GONE);
			// Each call builds a new guest adapter and header, so a reload replaces the previous
			// list instead of appending to it.
			mDataAdapter = new CourseListMenuAdapter(getActivity());
			mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
			mRecyclerView.setAdapter(mLRecyclerViewAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			mRecyclerView.setRefreshProgressStyle(22);
			mRecyclerView.setArrowImageView(R.drawable.loading_01);
			View header =new SampleHeader(getActivity());

			mLRecyclerViewAdapter.addHeaderView(new SampleHeader(getActivity()));
			ll_no_course = (RelativeLayout) header.findViewById(R.id.ll_no_course);

			getData(true);
		}

	}





	public void getCourses() {

		// The values 1 and 200 go out through toString as the request parameters. No further pages
		// are requested.
		MyCouresnModel model = new MyCouresnModel( 1, 200);

		// The path embeds the stored user id, and the stored token goes with the call.
		volley.quest(MyVolley.GET, String.format("/v2/students/%s/courses", dataManager.getUser_ID()), model.toString(), dataManager.getUser_Token(), false,
				getActivity(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						GetCourseOutModel out = MapperUtil.JsonToT(getActivity(), jsonObject.toString(),
								GetCourseOutModel.class);

						if (Tools.isOKMain(getActivity(), out,false)) {
							if (out.data != null&&out.data.courses_my!=null) {
								// A student with no own courses and a free count of zero gets the
								// public list from getData instead of an empty list.
								if(out.data.courses_my.size()==0&&out.data.count_free==0){


									mDataAdapter = new CourseListMenuAdapter(getActivity());
									mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
									mRecyclerView.setAdapter(mLRecyclerViewAdapter);
									mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
									mRecyclerView.setRefreshProgressStyle(22);
									mRecyclerView.setArrowImageView(R.drawable.loading_01);

									View header =new SampleHeader(getActivity());
									// The header is added only when the stored login state is
									// false at the time the response arrives.
									if(!dataManager.getLoginState()){

										mLRecyclerViewAdapter.addHeaderView(new SampleHeader(getActivity()));
									}
									ll_no_course = (RelativeLayout) header.findViewById(R.id.ll_no_course);

									getData(true);
								}
									else {

									myDataAdapter = new CourseListMyMenuAdapter(getActivity());
									mLRecyclerViewAdapter = new LRecyclerViewAdapter(myDataAdapter);
									mRecyclerView.setAdapter(mLRecyclerViewAdapter);
									mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
									mRecyclerView.setRefreshProgressStyle(22);
									mRecyclerView.setArrowImageView(R.drawable.loading_01);

								// The shared list is cleared and refilled with own courses first,
								// then free ones. For example, 2 own and 3 free courses give 5
								// rows, with own course 0 at index 0.
								myDataAdapter.clear();
								list.clear();
								list.addAll(out.data.courses_my);
								list.addAll(out.data.courses_free);
									// The first row's course id becomes the roadmap target used
									// when no last-study record can be parsed.
									firstCourId = list.get(0).courseid;
									Tools.setLoading(getActivity(), view, Tools.Load_Success, XiaoShuTongFragment.this);
									myDataAdapter.addAll(list);
									myDataAdapter.notifyDataSetChanged();
									mRecyclerView.refreshComplete(10);
									mLRecyclerViewAdapter.notifyDataSetChanged();
									// Runs after list is refilled, so the fallback in setLastStudy
									// sees the new first course.
									setLastStudy();
								}
								Tools.setLoading(getActivity(), view, Tools.Load_Success, XiaoShuTongFragment.this);
							} else {
								// A successful status that lacks data or the own-course list is
								// shown as a server error.
								Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, XiaoShuTongFragment.this);
							}

						} else {
							Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, XiaoShuTongFragment.this);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, XiaoShuTongFragment.this);

					}
				});
	}




	/**
	 * Only add == true sends a request; false does nothing.
	 */
	private void getData(boolean add) {
		if (add) {
			// The values passed to CourseListInModel go out through toString as the query
			// parameters, with the stored token.
			volley.quest(MyVolley.GET, "/v2/courses/query", new CourseListInModel("1", 1, 10, 1).toString(), dataManager.getUser_Token(), false, getActivity(), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							GetStudyOutModel out= MapperUtil.JsonToT(getActivity(), jsonObject.toString(), GetStudyOutModel.class);

							if (Tools.isOK(getActivity(), out, true)) {

								if (out.data != null) {
									// An empty result shows the empty-state view, but the code
									// below still clears and refreshes the list.
									if (out.data.getCount() == 0) {
										ll_empty.setVisibility(View.VISIBLE);
									}
									mDataAdapter.clear();
									dataList.clear();
									// Tags every system course with the same fixed course-type
									// label before display.
									for (int i = 0; i < out.data.system.size(); i++) {
										out.data.system.get(i).setCoursetype("体系课");
									}
									dataList.addAll(out.data.system);

									Tools.setLoading(getActivity(), view, Tools.Load_Success, XiaoShuTongFragment.this);
									mDataAdapter.addAll(dataList);
									mDataAdapter.notifyDataSetChanged();
									mRecyclerView.refreshComplete(10);
									mLRecyclerViewAdapter.notifyDataSetChanged();
								}
							} else {
								Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, XiaoShuTongFragment.this);
							}
						}
					}
					, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, XiaoShuTongFragment.this);
						}
					});


		}


	}




	@Override
	public void onResume() {
		super.onResume();
		// dataManager stays null until the first lazy load, so resuming before the tab has been
		// shown does no work.
		if (dataManager != null) {
			if (dataManager.getLoginState()) {
				if (rl_my_course != null) {
					rl_my_course.setVisibility(View.VISIBLE);

				}
				if (ll_no_course != null) {
					ll_no_course.setVisibility(View.GONE);

				}
				getResours();

				// Runs at once on the previous list. For signed-in users, the courses response
				// calls setLastStudy again when it arrives.
				setLastStudy();

			} else {
				if (ll_no_course != null) {
					ll_no_course.setVisibility(View.VISIBLE);

				}
				if (rl_my_course != null) {
					rl_my_course.setVisibility(View.GONE);

				}
				getResours();
				setLastStudy();

			}

		}

	}










	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Resume target for the go-study button. With curr_sub_type 0 the study screen opens with the
	 * course and sub ids; with 1 the practise screen opens with all five ids.
	 */
	private int curr_coures_id, curr_sub_id, curr_nodeid, curr_classid, curr_practise_id, curr_sub_type;

	private void setLastStudy() {
		// An empty record changes nothing. Three fields are course,sub,title and six are
		// course,sub,node,practise,class,title. For example, "12,34,Intro" sets course 12, sub 34
		// and type 0 and shows Intro.
		if (!StringTools.isEmpty(dataManager.getLastStudy())) {
			String[] fields = dataManager.getLastStudy().split(",");
			if (fields.length == 3) {
				try {
					// If parsing fails partway, the fields assigned before the failure keep their
					// new values, while the rest and curr_sub_type keep their old ones.
					curr_coures_id = Integer.parseInt(fields[0]);
					curr_sub_id = Integer.parseInt(fields[1]);
					curr_sub_type = 0;
					tv_pre_title.setText(fields[2]);
				} catch (Exception e) {
					// a malformed entry is ignored
				}
			} else if (fields.length == 6) {
				try {
					curr_coures_id = Integer.parseInt(fields[0]);
					curr_sub_id = Integer.parseInt(fields[1]);
					curr_nodeid = Integer.parseInt(fields[2]);
					curr_practise_id = Integer.parseInt(fields[3]);
					curr_classid = Integer.parseInt(fields[4]);
					curr_sub_type = 1;
					tv_pre_title.setText(fields[5]);
				} catch (Exception e) {
					// a malformed entry is ignored
				}
			} else {
				// Any other field count falls back to the first loaded course and requests its
				// roadmap. With no loaded courses nothing changes.
				if (list.size() != 0) {
					curr_coures_id = list.get(0).courseid;
					curr_sub_type = 0;
					getCourse_Syllabuses();

				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both retry buttons put the page back into the loading state and reload by login
			// state.
			case R.id.tv_not_net_refresh:
				Tools.setLoading(getActivity(), view, Tools.Loading, this);
				getResours();
				break;
			case R.id.tv_error_refresh:
				Tools.setLoading(getActivity(), view, Tools.Loading, this);
				getResours();
				break;
			case R.id.tv_go_study:
				MobclickAgent.onEvent(getActivity(), "kczy_zj");
				// The default type 0 opens the study screen even before any record has been
				// parsed. Any value other than 0 or 1 opens nothing.
				if (curr_sub_type == 0) {
					Intent intent = new Intent(getActivity(), CouresStudyActivity.class);
					intent.putExtra("Coures_ID", curr_coures_id);
					intent.putExtra("Sub_ID", curr_sub_id);
					startActivity(intent);
				} else if (curr_sub_type == 1) {
					Intent intent = new Intent(getActivity(), CouresPractiseActivity.class);
					intent.putExtra("Coures_ID", curr_coures_id);
					intent.putExtra("Sub_ID", curr_sub_id);
					intent.putExtra("Note_ID", curr_nodeid);
					intent.putExtra("Practise_ID", curr_practise_id);
					intent.putExtra("Class_ID", curr_classid);
					startActivity(intent);
				}

				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getCourse_Syllabuses() {
		// Uses firstCourId instead of curr_coures_id. When reached through setLastStudy, both come
		// from the first course in list.
		volley.quest(MyVolley.GET, String.format("/v2/study/%s/roadmap", firstCourId), null, dataManager.getUser_Token(), false,
				getActivity(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						ConnectServer.Print("获取上次学习内容" + jsonObject.toString());
						GetCouresRoadMapOutModel out = MapperUtil.JsonToT(getActivity(), jsonObject.toString(),
								GetCouresRoadMapOutModel.class);

						if (Tools.isOK(getActivity(), out,false)) {
							if (out.data != null && out.data.size() > 0 && out.data.get(0).subs.size() > 0) {
								// Only the first section of the first chapter is used as the
								// resume target. A failed request, or a first chapter without
								// sections, leaves the previous title and sub id unchanged.
								curr_sub_id = out.data.get(0).subs.get(0).subid;
								tv_pre_title.setText(out.data.get(0).subs.get(0).title);
							}


						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
	}



	/**
	 * Row taps that reach this fragment do nothing.
	 */
	@Override
	public void onItemClick(View view, int position) {
	}

	/**
	 * Each row inflates list_item_swipe, and binding leaves it unchanged.
	 */
	private class DataAdapter extends ListBaseAdapter<Object> {

		public DataAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutId() {
			return R.layout.list_item_swipe;
		}

		@Override
		public void onBindItemHolder(SuperViewHolder holder, final int position) {

		}

	}

	/**
	 * Called from setUserVisibleHint when the page is hidden. It does nothing, so loaded data and
	 * requests already sent are left as they are.
	 */
	protected void onInvisible() {


	}
}
