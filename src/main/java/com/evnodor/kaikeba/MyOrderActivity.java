/*
 * Shows the user's unpaid orders, fetched once through MyVolley and mapped into
 * GetOrderListOutModel, whose data list becomes both the adapter's rows and the data field. A
 * swipe menu deletes one row through the adapter. The edit button switches into a checking mode in
 * which row clicks, the select-all label and the delete button work on check flags. Deletion runs
 * remove() and then del_handler to update the views. A runnable repeating every 2 seconds calls
 * refresh(), which redraws the check icons of visible rows, or switches to the empty view once
 * loading has finished with no rows.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.adapter.OrderListAdapter;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.OrderInfo;
import com.evnodor.kaikeba.model.outmodel.GetOrderListOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.swipelist.SwipeMenu;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuCreator;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuItem;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuListView;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @function: 心愿单
 **/
public class MyOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView title_add;
    private TextView title_left;
    private ImageView title_back;
    private SwipeMenuListView list;
    /**
     * The adapter's list once the response is in. refresh() reads it by index against the
     * visible rows.
     */
    private List<OrderInfo> data = new ArrayList<OrderInfo>();
    private OrderListAdapter adapter;
    private TextView tv_del;
    /**
     * True while in checking mode. Only the title_add branch of onClick and refresh() change it.
     */
    private boolean isEdit = false;
    /**
     * Tracks whether every row is checked. It decides whether title_left offers select-all or
     * deselect-all.
     */
    private boolean isAll = false;
    private DataManager dataManager;
    private DBservice dBservice;
    private LinearLayout ll_empty;
    private MyVolley volley;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_loading);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        // 初始化推送
        PushAgent.getInstance(this).onAppStart();
        dBservice = DBservice.getInstance(this);
        volley = MyVolley.getInstance(this);
        this.dataManager = DataManager.getInstance(this);
        initView();
        setData();
        // Starts the 2-second refresh loop. The callback is removed in onStop, onBackPressed and
        // by the back button.
        handler.postDelayed(mRunable, 2000);

    }
    private void initView(){
        TextView title_content = (TextView) findViewById(R.id.title_content);
        // 返回
        title_back = (ImageView) findViewById(R.id.title_back);
        // 编辑
        title_add = (TextView) findViewById(R.id.title_add);
        // 全选或取消
        title_left = (TextView) findViewById(R.id.title_left);
        // 删除
        tv_del = (TextView) findViewById(R.id.tv_del);

        // Starting title state: back and edit are shown, and the select-all label is hidden until
        // edit mode.
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_add.setVisibility(View.VISIBLE);
        title_left.setVisibility(View.GONE);
        title_add.setOnClickListener(this);
        title_left.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        title_add.setText(R.string.edit);
        title_content.setText(R.string.my_xinyuan);
        list = (SwipeMenuListView) findViewById(R.id.list);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        list.setOnItemClickListener(this);
        // Builds a single red delete item 90dp wide, so the swipe-menu index is always 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Tools.Color(MyOrderActivity.this,
                        R.color.red_btn)));
                deleteItem.setWidth(Tools.dp2px(MyOrderActivity.this, 90));
                deleteItem.setTitle(Tools.String(MyOrderActivity.this, R.string.del));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        list.setMenuCreator(creator);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Until the response arrives, data is the initial empty list and there is
                        // no adapter to call.
                        if (data == null || data.size() <= 0)
                            return;
                        adapter.del(position);
                        break;
                }
            }
        });
        getOrders();
    }


    public void getOrders(){
        // Shows the loading panel. refresh() reads the visibility of ll_loading to tell whether
        // the answer has come in.
        Tools.setLoading(this,getWindow().getDecorView(),Tools.Loading,this);
        volley.quest(MyVolley.GET, "/v2/accounting/appUnPay?limit=100", null, dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetOrderListOutModel outModel = MapperUtil.JsonToT(MyOrderActivity.this,response.toString(),GetOrderListOutModel.class);
                // If the check passes but data is null, no adapter is set and loading still ends
                // as success. The next refresh() then sees the empty initial list and shows the
                // empty view.
                if(Tools.isOK(MyOrderActivity.this,outModel,false)){
                    if(outModel.data != null){
                        adapter =  new OrderListAdapter(MyOrderActivity.this, outModel.data);
                        // The adapter's own list, so deletions leave the rows it shows.
                        data = outModel.data;
                        list.setAdapter(adapter);

                    }
                    Tools.setLoading(MyOrderActivity.this,getWindow().getDecorView(),Tools.Load_Success,MyOrderActivity.this);
                }else{
                    Tools.setLoading(MyOrderActivity.this,getWindow().getDecorView(),Tools.Load_Severce_Error,MyOrderActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.setLoading(MyOrderActivity.this,getWindow().getDecorView(),Tools.Load_Net_Error,MyOrderActivity.this);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one passed to onPageStart in onResume, so the analytics page
        // is paired.
        MobclickAgent.onPageEnd("心愿单");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("心愿单");
        MobclickAgent.onResume(this);
        //初始化诸葛IO
        ZhugeSDK.getInstance().init(getApplicationContext());
        DownLoadManagerActivity.isRefresh = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Stops the refresh loop before the Activity leaves.
        handler.removeCallbacks(mRunable);
        super.onBackPressed();
    }

    /**
     * 进行数据设置之前的方法
     */
    public void setData() {
       
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks do nothing outside edit mode. After the adapter toggles the row, the label
        // follows the adapter: isAll() switches it to deselect-all, and isEmpty() switches it to
        // select-all.
        if (isEdit) {
            adapter.setCheck(position);
            if (adapter.isAll()) {
                isAll = true;
                title_left.setText(R.string.all_not_chooes);
            }
            if (adapter.isEmpty()) {
                isAll = false;
                title_left.setText(R.string.all_chooes);
            }
            refresh();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_add:
                // There is nothing to edit until the orders have arrived.
                if (adapter == null)
                    break;
                // The button text is chosen from the old isEdit before the flip. Entering edit
                // from false shows finish, hides back, and shows select-all and delete. Leaving
                // does the reverse.
                if (isEdit) {
                    adapter.setState(false);
                } else {
                    title_left.setText(R.string.all_chooes);
                    isAll = false;
                    adapter.setState(true);
                }
                refresh();
                title_add.setText(isEdit ? R.string.edit : R.string.finish);
                isEdit = !isEdit;
                title_back.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                title_left.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                tv_del.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                break;
            case R.id.title_back:
                handler.removeCallbacks(mRunable);
                finish();
                break;
            case R.id.title_left:
                if (isEdit) {
                    // The label is also picked from the old value. With isAll false the label
                    // becomes all_not_chooes, isAll turns true, and every row is checked.
                    title_left.setText(isAll ? R.string.all_chooes : R.string.all_not_chooes);
                    isAll = !isAll;
                    adapter.setAllCheck(isAll);
                    refresh();
                }
                break;
            case R.id.tv_del:
                // Deletion runs on the main thread, after this click, since it removes rows from
                // the list the adapter and refresh() read. del_handler then updates the views.
                if (adapter.getCheckCount() > 0) {
                    // This dialog is closed in del_handler through DialogProgress.mInstance.
                    DialogProgress dialog = DialogProgress.show(this);
                    if (dialog != null)
                        dialog.setText(R.string.deling);
                    Runnable runnable = new Runnable() {
                        public void run() {
                            remove();
                            del_handler.sendEmptyMessage(0);
                        }
                    };
                    handler.post(runnable);
                } else {
                    TipsToast.showTips(this, 0, R.string.pls_check_down_load);
                }
                break;
        }
    }

    /**
     * 删除方法
     */
    public void remove() {
        // Stops all Polyv downloads before any row is removed.
        PolyvDownloaderManager.stopAll();
        if (data != null) {
            // Removes the first checked element, then leaves the loop before the iterator advances.
            // Advancing after a removal would throw ConcurrentModificationException. The recursive
            // call starts a fresh iterator and ends when no checked element is left.
            for (OrderInfo order : data) {
                // Example: for [A checked, B, C checked], the first call removes A and recurses.
                // The second call removes C. The third call finds nothing checked and returns,
                // giving checked-count plus one calls.
                if (!order.isCheck) continue;
                data.remove(order);
                remove();
                break;
            }
        }
    }

    private Handler handler = new Handler();

    /**
     * 更新标题状态和ui
     **/
    public void refresh() {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Maps the data index to a child of the ListView. With first visible position 5,
                // i=7 gives child 2. Rows above the screen give negative values and are skipped,
                // and rows below it return a null child.
                int visiblePostion = i - list.getFirstVisiblePosition();
                if (visiblePostion >= 0) {
                    View child = list.getChildAt(visiblePostion);
                    if (child != null) {
                        img = (ImageView) child.findViewById(R.id.img_pause);
                        img_check = (ImageView) child
                                .findViewById(R.id.img_check);
                        pb = (CircularProgressBar) child.findViewById(R.id.pb);
                        // The check icon is shown only while the adapter's isDel flag is set, and
                        // it reflects the row's isCheck.
                        img_check.setVisibility(adapter.isDel ? View.VISIBLE : View.GONE);
                        img_check.setImageResource(data.get(i).isCheck ? R.drawable.ic_download_select : R.drawable.ic_download_notselect);
                    }
                }
            }
        } else if (findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE) {
            // Once the answer is in (the loading panel is gone), an empty list leaves edit mode
            // and shows the empty view with only the back button.
            title_add.setVisibility(View.GONE);
            isEdit = false;
            title_back.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.VISIBLE);
            title_left.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
        }
    }

    private Handler del_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no rows left, the view falls back to the empty view with only the back button,
            // like the empty branch of refresh().
            title_add.setVisibility(adapter.getCount() < 1 ? View.GONE : View.VISIBLE);
            ll_empty.setVisibility(adapter.getCount() < 1 ? View.VISIBLE : View.GONE);
            if (adapter.getCount() < 1) {
                title_back.setVisibility(View.VISIBLE);
                title_left.setVisibility(View.GONE);
                tv_del.setVisibility(View.GONE);
            }
            // remove() changed the adapter's own list directly, so notifyDataSetChanged is what
            // makes the deleted rows disappear. The progress dialog and image cache are cleared
            // first.
            Tools.dimissDialog(DialogProgress.mInstance);
            ImageLoader.getInstance().clearCache();
            adapter.notifyDataSetChanged();
            TipsToast.showTips(MyOrderActivity.this, 0, R.string.del_succes);
        }
    };
    private ImageView img_check;
    private ImageView img;


    private CircularProgressBar pb;

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(mRunable);
    }

    /**
     * 2秒刷新一次
     **/
    private Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Re-posts itself, which keeps the loop going until a removeCallbacks call stops it.
            handler.postDelayed(mRunable, 2000);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops the adapter reference before the Activity is unregistered from MyApplication.
        adapter = null;
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
