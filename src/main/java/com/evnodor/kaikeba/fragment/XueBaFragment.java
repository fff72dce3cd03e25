/*
 * Shows the community section as a two-tab pager: it fetches a navigation list from the server,
 * builds one XueBaListFragment page for each CHANNELS title and binds a MagicIndicator tab strip
 * to the pager. Setup runs in a fixed order: onCreateView gets the MyVolley instance, initView
 * finds the views, binds the indicator to vp_search, and then starts the request. The response
 * handler fills list, sj and cp, sets the pager adapter and reports the outcome through
 * Tools.setLoading, with this fragment as the retry click target. A tap on the title opens a
 * SpinerPopWindow built from list; picking an entry marks it checked and updates the title and
 * url.
 */
package com.evnodor.kaikeba.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.SearchActivity1;
import com.evnodor.kaikeba.adapter.HomePagerAdapter;
import com.evnodor.kaikeba.model.CourseTagMoudle;
import com.evnodor.kaikeba.model.outmodel.GetCouresTagOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.ColorFlipPagerTitleView;
import com.evnodor.kaikeba.view.SpinerPopWindow;
import com.evnodor.kaikeba.view.viewpager.ChildViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONObject;

public class XueBaFragment extends Fragment  implements View.OnClickListener {
    public static final String TAG = "com.cn.CouresInfoFragment";
    private int coures_id;
    boolean isFirst=true;
    /**
     * Creates a new fragment on every call, replacing the static mInstance, and writes coures_id
     * straight into the field instead of an arguments Bundle.
     */
    public static XueBaFragment getInstance(int id){
        mInstance = new XueBaFragment();
        mInstance. coures_id = id;
        return  mInstance;
    }
    MyVolley volley;
    protected boolean isVisible;

    LinearLayout ll_logo;
    TextView tv_title;

    private List<Fragment> fragmentList;
    // 页标题
    private static final String[] CHANNELS = new String[]{"设计", "产品"};
    /**
     * A fixed-size list view over CHANNELS; both indicator adapters take their tab count from it,
     * so there are exactly two tabs.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private SpinerPopWindow<String> mSpinerPopWindow;

    /**
     * True while the drop-down is meant to be open; onClick toggles it and dismissListener clears
     * it.
     */
    boolean isOpen = false;
    private View view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    public static XueBaFragment mInstance;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not applied against
        // the container.
        view=inflater.inflate(R.layout.fragment_xueba,null);
        // Must be set before initView, because initView ends by sending the request that uses
        // volley.
        volley=MyVolley.getInstance(getActivity());
        initView(view);

        return view;
    }
    ImageView iv_search;
    ChildViewPager vp_search;
    RelativeLayout rl_search;
    /**
     * vp_search has to be found before initMagicIndicator7 runs, since that method binds the
     * indicator to it; the request starts only after all views and listeners are in place.
     */
    private void initView(View view) {
        this.view=view;
        ll_logo=view.findViewById(R.id.ll_logo);
        tv_title=view.findViewById(R.id.tv_title);
        iv_search=view.findViewById(R.id.iv_search);
        rl_search=view.findViewById(R.id.rl_search);
        vp_search=view.findViewById(R.id.vp_search_result);
        rl_search.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        initMagicIndicator7(view);
        initView();
    }
    /**
     * Starts with an empty page list, which the response handler fills before it creates the
     * adapter.
     */
    private void initView() {
        fragmentList = new ArrayList<>();
        getCourse_Syllabuses();
    }
    /**
     * Alternative tab setup using SimplePagerTitleView tabs and a fixed 40dp underline 1dp above
     * the bottom; otherwise it is built the same way as initMagicIndicator7.
     */
    private void initMagicIndicator2(View view) {
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator2);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#7F8B94"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#7F8B94"));
                simplePagerTitleView.setTextSize(15);
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // Each tab gets half the display width, so the two tabs fill the screen: on a
                // 1080px display each is 540px wide.
                simplePagerTitleView.setWidth(display.getWidth() / 2);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per tab, so tapping tab 1 scrolls the pager to page 1
                        // with animation.
                        vp_search.setCurrentItem(index, true);
                    }
                });


                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 1));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 40));
                indicator.setRoundRadius(9);

                indicator.setColors(Color.parseColor("#0EA5F5"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, vp_search);
    }
    private void initMagicIndicator7(View view) {
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator2);
        magicIndicator.setBackgroundColor(Color.parseColor("#fafafa"));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Scroll pivot 0.65 positions the selected tab toward the right of the strip while
        // scrolling; with two half-width tabs there is little to scroll.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView titleView = new ColorFlipPagerTitleView(context);
                titleView.setText(mDataList.get(index));
                titleView.setNormalColor(Color.parseColor("#7F8B94"));

                titleView.setSelectedColor(Color.parseColor("#7F8B94"));
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // Same half-width rule as in initMagicIndicator2, so the two tabs span the
                // display.
                titleView.setWidth(display.getWidth() / 2);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp_search.setCurrentItem(index, true);
                    }
                });

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // MODE_EXACTLY draws the underline at the set line width instead of the tab or
                // text width.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                // Separate start and end interpolators let the underline's two edges move at
                // different speeds while paging, so the line stretches and then catches up.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // These three calls replace the height, width and radius set above, so the line
                // ends up 2dp tall and 25dp wide with a radius of 9px.
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(9);
                indicator.setColors(Color.parseColor("#0EA5F5"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The binding makes the indicator follow the pager's scroll and selection, even though the
        // pager has no adapter until the response arrives.
        ViewPagerHelper.bind(magicIndicator, vp_search);
    }


    private void getCourse_Syllabuses() {
        // GET with no body or extra headers; Volley runs both callbacks on the main thread, so
        // they can update views directly.
        volley.quest(MyVolley.GET, "/v2/community/communityNavigation", null, null, false, getActivity(), new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                GetCouresTagOutModel model = MapperUtil.JsonToT(getActivity(), response.toString(), GetCouresTagOutModel.class);

                // When Tools.isOK rejects the model, this handler sets no loading state of its
                // own.
                if (Tools.isOK(getActivity(), model, false)) {
                    if (model.data != null) {

                        if (model.data.size()>0) {
                            // Replaced on each non-empty response; it keeps every navigation
                            // entry, including entries that match neither tab, for the drop-down.
                            list = new ArrayList<>();

                            for (int i = 0; i < model.data.size(); i++) {
                                list.add(model.data.get(i));
                                // The second CHANNELS title is tested first, so a title containing
                                // both words only becomes cp; when several entries match the same
                                // word, the last one wins.
                                if (model.data.get(i).title.contains("产品")){
                                     // The numeric id becomes a String by concatenation, e.g. 12
                                     // becomes "12", which is what XueBaListFragment.getInstance
                                     // takes.
                                     cp = XueBaListFragment.getInstance(model.data.get(i).id + "");
                                }else  if (model.data.get(i).title.contains("设计")){
                                    sj = XueBaListFragment.getInstance(model.data.get(i).id+"");
                                }

                            }
                            // Pages are added in CHANNELS order, whatever order the server returns
                            // them in. Without an entry for each channel a title has no page, as
                            // with no entries at all.
                            if (sj == null || cp == null) {
                                Tools.setLoading(getActivity(), XueBaFragment.this.view, Tools.Load_Severce_Error, XueBaFragment.this);
                                return;
                            }
                            fragmentList.add(sj);
                            fragmentList.add(cp);

                            // The pages are this fragment's own, so they come and go with its view.
                            vp_search.setAdapter(new HomePagerAdapter(getChildFragmentManager(), fragmentList));
                            // Reports a successful load once the adapter is in place.
                            Tools.setLoading(getActivity(), XueBaFragment.this.view, Tools.Load_Success, XueBaFragment.this);
                        } else {

                            Tools.setLoading(getActivity(), XueBaFragment.this.view, Tools.Load_Severce_Error, XueBaFragment.this);
                        }
                    } else {
                        Tools.setLoading(getActivity(), XueBaFragment.this.view, Tools.Load_Severce_Error, XueBaFragment.this);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure gets its own state, Load_Net_Error, as opposed to the
                // server-error state used above.
                Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, XueBaFragment.this);

            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * sj is the page for the first CHANNELS title and cp for the second; both stay null until a
     * response names them.
     */
    XueBaListFragment sj;
    XueBaListFragment cp;

    /**
     * The navigation entries from the last non-empty response; null before then.
     */
    List<CourseTagMoudle> list;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
            case R.id.iv_up_down:
                // The state flips on every tap, but a new drop-down is built and shown each time,
                // whichever way it flipped.
                if (isOpen) {

                    isOpen = false;
                } else {
                   rotate();
                    isOpen = true;
                }
                // Until the first good response list is null, so an early tap only toggles isOpen
                // and shows nothing.
                if (list != null) {
                    mSpinerPopWindow = new SpinerPopWindow<String>(getActivity(), list, itemClickListener);

                    mSpinerPopWindow.setOnDismissListener(dismissListener);
                    // The drop-down takes ll_logo's width and opens below it, so it lines up with
                    // the header.
                    mSpinerPopWindow.setWidth(ll_logo.getWidth());
                    mSpinerPopWindow.setAnimationStyle(R.style.AnimTopMiddle);
                    mSpinerPopWindow.showAsDropDown(ll_logo);
                }
                break;

            case R.id.tv_error_refresh:

                // The request is asynchronous, so the Loading state set next is shown first and
                // then replaced by the state the response sets.
                getCourse_Syllabuses();
                Tools.setLoading(getActivity(), view, Tools.Loading, XueBaFragment.this);
                break;
            case R.id.tv_not_net_refresh:

                getCourse_Syllabuses();
                Tools.setLoading(getActivity(), view, Tools.Loading, XueBaFragment.this);
                break;
            case R.id. rl_search: {
                // The search bar launches SearchActivity1 as a separate screen.
                Intent intent  = new Intent(getActivity(),SearchActivity1.class);
                getActivity().startActivity(intent);
            }
            break;

            default:
                break;
        }

    }

    /**
     * Builds a 300ms half turn from 0 to 180 degrees about the view's centre; setFillAfter keeps
     * the final angle once the animation ends.
     */
    public void rotate() {
        RotateAnimation an = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(300);
        an.setFillAfter(true);
        an.setFillBefore(false);

    }

    /**
     * Mirror of rotate: turns from 180 back to 0 degrees over the same 300ms about the centre.
     */
    public void close() {
        RotateAnimation an = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(300);
        an.setFillAfter(true);
        an.setFillBefore(false);

    }

    /**
     * popwindow监听器
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Resetting isOpen here keeps the flag correct however the window closes, whether by
            // an item pick or an outside touch.
            close();
            isOpen = false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Dismissing first triggers dismissListener, so isOpen is already false when the
            // selection is applied.
            mSpinerPopWindow.dismiss();
            // Single selection: afterwards only entry i is checked and every other entry is
            // unchecked.
            list.get(i).setChecked(true);
            for (int j = 0; j < list.size(); j++) {
                if (j!=i) {
                    list.get(j).setChecked(false);
                }
            }
            // The page address is ConnectServer.H5_IP followed by "/community/" and the entry id,
            // e.g. id 7 gives H5_IP + "/community/7".
            url= ConnectServer.H5_IP+"/community/"+list.get(i).id;
            tv_title.setText(list.get(i).title);

        }
    };
    private String url;

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
