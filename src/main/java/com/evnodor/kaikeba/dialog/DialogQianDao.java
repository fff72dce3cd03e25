/*
 * Shows a full-screen sign-in calendar. On creation it builds a month pager with custom day cells
 * and fetches the user's sign list. It marks the signed days in the current month, shows their
 * count, and, if today is unsigned, sends a sign request and reloads the list once today is
 * reported signed. Shared state ties the parts together: calendarAdapter renders pages and marks,
 * mCurrentPage follows the selected pager index, and currentDate plus the year and month labels
 * follow page selection and day taps. show keeps one instance in the static mInstance, replacing
 * any earlier one.
 */
package com.evnodor.kaikeba.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.model.outmodel.SignListOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.TimeTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.calend.CustomDayView;
import com.evnodor.kaikeba.view.calend.ThemeDayView;
import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DialogQianDao extends AlertDialog implements View.OnClickListener {
    public static final String TAG = "com.cn.DialogQiandao";
    /**
     * The dialog last created by show, or null after a failed show.
     */
    public static DialogQianDao mInstance;
    private Context context;
    LinearLayout content;
    private MyVolley myVolley;
    private DataManager dataManager;
    private PushAgent mPushAgent;
    private ImageView title_back;
    private TextView title_name;
    private TextView title_add;
    private long icTime;
    private View v_red;
    private CalendarViewAdapter calendarAdapter;
    TextView textViewYearDisplay;
    TextView textViewMonthDisplay;
    TextView backToday;
    TextView scrollSwitch;
    TextView themeSwitch;
    ImageView iv_pre;
    ImageView iv_next;
    TextView tv_day_num;
    private CalendarDate currentDate;
    MonthPager monthPager;
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    /**
     * Pager index of the shown month, starting at MonthPager.CURRENT_DAY_INDEX; onPageSelected
     * overwrites it with the real position after each page change.
     */
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    /**
     * Makes the first focus gain the only one that resets the pager to today.
     */
    private boolean initiated = false;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Lets initMarkData apply the marks a second time on its first call only.
     */
    boolean isfirst = true;
    private Handler mHandler = new Handler();


    public DialogQianDao(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static DialogQianDao show(Context context) {
        try {
            Tools.dimissDialog(mInstance);
            DialogQianDao dialogQianDao = new DialogQianDao(context, R.style.ThemeWHITE);
            dialogQianDao.context = context;
            mInstance = dialogQianDao;
            mInstance.show();
        } catch (Exception e) {
            // Any failure is swallowed and null is returned, so callers must check the result.
            mInstance = null;
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qiandao);
        this.getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        dataManager = DataManager.getInstance(context);
        myVolley = MyVolley.getInstance(context);
        content = (LinearLayout) findViewById(R.id.content);
        monthPager = (MonthPager) findViewById(R.id.calendar_view);
        // Fixes the calendar height at 270 dp, converted to pixels.
        monthPager.setViewheight(Utils.dpi2px(context, 270));
        textViewYearDisplay = (TextView) findViewById(R.id.show_year_view);
        textViewMonthDisplay = (TextView) findViewById(R.id.show_month_view);
        backToday = (TextView) findViewById(R.id.back_today_button);
        scrollSwitch = (TextView) findViewById(R.id.scroll_switch);
        themeSwitch = (TextView) findViewById(R.id.theme_switch);
        title_name = (TextView) findViewById(R.id.title_content);
        title_add = (TextView) findViewById(R.id.title_add);
        title_back = (ImageView) findViewById(R.id.title_back);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        tv_day_num = (TextView) findViewById(R.id.tv_day_num);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        title_back.setVisibility(View.VISIBLE);
        title_add.setVisibility(View.GONE);
        title_back.setOnClickListener(this);
        title_add.setOnClickListener(this);
        title_name.setText(R.string.my_qiandao);
        // Order matters: initCalendarView creates calendarAdapter, which the toolbar handlers and
        // the reply handled in initView both use.
        initCurrentDate();
        initCalendarView();
        initToolbarClickListener();
        initView();
        DialogUtils.setDialogStatuBars(this);
    }

    private void initView() {
        // On API level 22 and above, lays the content under the status bar, asks for light status
        // bar icons and paints the bar black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // Loads the user's sign list with their id and token. On a valid reply the days are
        // marked, the count label gets the list size, and an unsigned today triggers qiandao.
        // Errors are ignored, leaving the calendar unmarked and the count unchanged.
        myVolley.quest(MyVolley.GET, "/v2/sign/" + dataManager.getUser_ID(), null, dataManager.getUser_Token(), false, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SignListOutModel out = MapperUtil.JsonToT(context, response.toString(), SignListOutModel.class);
                if (Tools.isOKMain(context, out, false)) {
                    initMarkData(out.data.signList);
                    tv_day_num.setText(out.data.signList.size() + "");
                    if (!out.data.signedToday) {
                        qiandao();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // initiated stops later focus gains, such as returning from another window, from jumping
        // the calendar back to today.
        if (hasFocus && !initiated) {
            refreshMonthPager();
            initiated = true;
        }
    }

    private void initToolbarClickListener() {
        backToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBackToDayBtn();
            }
        });

        scrollSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between week and month display; switching to week passes the pager's row
                // index, so the week shown is the one on that row.
                if (calendarAdapter.getCalendarType() == CalendarAttr.CalendayType.WEEK) {
                    calendarAdapter.switchToMonth();
                } else {
                    calendarAdapter.switchToWeek(monthPager.getRowIndex());
                }
            }
        });

        themeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSelectBackground();
            }
        });
    }

    private void initCurrentDate() {
        currentDate = new CalendarDate();
        // The year label gets the whole date string, while the month label gets only the month
        // number.
        textViewYearDisplay.setText(currentDate.toString());
        textViewMonthDisplay.setText(currentDate.getMonth() + "");
    }

    private void initCalendarView() {
        initListener();
        //设置了自定义的日历样式
        CustomDayView customDayView = new CustomDayView(context, R.layout.custom_day);
        // The adapter starts in month mode and draws each day with customDayView;
        // onSelectDateListener must already exist, which is why initListener runs first.
        calendarAdapter = new CalendarViewAdapter(context, onSelectDateListener, CalendarAttr.CalendayType.MONTH, customDayView);
        initMonthPager();
    }

    private void initMarkData(List<SignListOutModel.SubModel.Sign> list) {
        HashMap<String, String> markData = new HashMap<>();
        // Builds the key prefix from the clock with the month's leading zero removed: in "yyyy-05"
        // the last '0' sits at index 5, so it becomes "yyyy-5". In "yyyy-10" the last '0' is at
        // index 6, so it is kept.
        String time = TimeTools.formattype(System.currentTimeMillis(), "yyyy-MM");
        if (time.lastIndexOf("0") == 5) {
            time = time.substring(0, 5) + time.substring(6, time.length());
            ConnectServer.Print("日期" + time);
        }
        // Every entry is keyed in the current month. signDay is two digits with any leading zero
        // dropped, so "07" gives prefix-7 and "17" gives prefix-17. Every value is "0", and a
        // repeated day just overwrites its key.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).signDay.substring(0, 1).equals("0")) {
                markData.put(time + "-" + list.get(i).signDay.substring(1, 2), "0");
            } else {
                markData.put(time + "-" + list.get(i).signDay, "0");
            }
        }
        ConnectServer.Print("签到日期集合" + markData.toString());
        calendarAdapter.setMarkData(markData);
        calendarAdapter.notifyDataSetChanged();
        // On the first call the method runs once more with the same list, applying the marks
        // again; clearing the flag first stops any further recursion.
        if (isfirst) {
            isfirst = false;
            initMarkData(list);
        }
        // Steps the pager back and then forward around the current page; each post-increment or
        // post-decrement passes the old value, and onPageSelected resets mCurrentPage to the page
        // actually shown after each change.
        monthPager.setCurrentItem(mCurrentPage--);
        monthPager.setCurrentItem(mCurrentPage--);
        monthPager.setCurrentItem(mCurrentPage++);
        monthPager.setCurrentItem(mCurrentPage++);
    }


    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示上一个月 ，1表示下一个月
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /**
     * Keeps currentDate and both labels in step with a tapped day.
     */
    private void refreshClickDate(CalendarDate date) {
        currentDate = date;
        textViewYearDisplay.setText(date.toString());
        textViewMonthDisplay.setText(date.getMonth() + "");
    }


    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages as they slide: alpha is sqrt(1 - |position|), so a centred page gets
                // 1 and a page half off screen (0.5) gets about 0.71.
                position = (float) Math.sqrt(1 - Math.abs(position));
                page.setAlpha(position);
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                ConnectServer.Print("当前页：" + mCurrentPage);
                currentCalendars = calendarAdapter.getPagers();
                // The position is wrapped into the adapter's pager list by modulo; with three
                // entries, position 1000 maps to entry 1. The labels then follow that page's seed
                // date.
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    textViewYearDisplay.setText(date.toString());
                    textViewMonthDisplay.setText(date.getMonth() + "");
                }
            }
        });
    }

    public void onClickBackToDayBtn() {
        refreshMonthPager();
    }

    /**
     * Runs on the first focus gain and from the back-to-today button.
     */
    private void refreshMonthPager() {
        CalendarDate today = new CalendarDate();
        calendarAdapter.notifyDataChanged(today);
        // The pager stays on its page, so no page change updates the labels.
        refreshClickDate(today);
    }

    private void refreshSelectBackground() {
        // Swaps the day renderer for the focus layout, then redraws and refreshes the adapter with
        // the current date so the new look appears at once.
        ThemeDayView themeDayView = new ThemeDayView(context, R.layout.custom_day_focus);
        calendarAdapter.setCustomDayRenderer(themeDayView);
        calendarAdapter.notifyDataSetChanged();
        calendarAdapter.notifyDataChanged(new CalendarDate());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                dismiss();
                break;
            // Each post-decrement passes the old value: from page p the calls request p, where
            // nothing moves, and then p-1, so one press shows the previous month, and
            // onPageSelected syncs mCurrentPage.
            case R.id.iv_pre:
                ConnectServer.Print("当前页：" + mCurrentPage);
                monthPager.setCurrentItem(mCurrentPage--);
                monthPager.setCurrentItem(mCurrentPage--);
                break;
            case R.id.iv_next:
                // Mirrors the previous button: from page p the calls request p, then p+1, moving
                // forward one month.
                monthPager.setCurrentItem(mCurrentPage++);
                monthPager.setCurrentItem(mCurrentPage++);
                ConnectServer.Print("当前页：" + mCurrentPage);
                break;
        }
    }

    /**
     * Sends today's sign request as a GET with the user's id and token; a network error is
     * ignored, leaving the count and marks as first loaded.
     */
    public void qiandao() {
        // Once the reply reports today signed, the list is reloaded through initView, so the count
        // and marks include today. A failed sign, or one that leaves today unsigned, loads nothing
        // more (initView would sign again).
        myVolley.quest(MyVolley.GET, "/v2/community/sign/" + dataManager.getUser_ID() + "/0", null, dataManager.getUser_Token(), false, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SignListOutModel out = MapperUtil.JsonToT(context, response.toString(), SignListOutModel.class);
                if (Tools.isOKMain(context, out, false) && out.data.signedToday)
                    initView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
