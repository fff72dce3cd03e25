/*
 * Shows the user's messages in a swipeable list, deletes one or all of them, and opens the screen
 * that a message's internal link points to. Every onResume calls getMessege. That call fetches the
 * list with the stored user token, builds a new adapter, and then calls ReadMessege to mark the
 * messages read on the server. Swipe-delete and the clear button both go through DelMessege. It
 * sends the ids, removes them from the shared adapter on success, and hides the clear button once
 * the list is empty. onItemClick splits the message url on slashes and picks the target activity
 * from its segments.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.adapter.MessegeAdapter;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.model.inmodel.DeleteMessModel;
import com.evnodor.kaikeba.model.outmodel.GetMessegeOutModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.swipelist.SwipeMenu;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuCreator;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuItem;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessegeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView title_back;
    /**
     * title_add doubles as the clear-all button and is made visible only while the adapter holds
     * at least one message.
     */
    private TextView title_name, title_add, tv_view_top;

    /**
     * Its empty view is ll_no_msg, so the placeholder shows while the adapter is unset or has no
     * rows.
     */
    private SwipeMenuListView list;
    private MyVolley volley;
    private LinearLayout ll_no_msg;
    private DataManager dataManager;
    /**
     * Replaced by a new instance on every successful load; delete, item click and clear-all all
     * read rows from it, so they rely on a load having completed.
     */
    private MessegeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messege);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();

        dataManager = DataManager.getInstance(this);
        volley = MyVolley.getInstance(this);
        // initView must run first because initData sizes tv_view_top, which is looked up there.
        initView();
        initData();
    }

    private void initData() {
        tv_view_top.setBackgroundColor(Color.WHITE);
        // tv_view_top acts as a white spacer as tall as the status bar, so the content starts
        // below it.
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusTextColor(true, this);
    }

    // 初始化View
    private void initView() {
        title_name = (TextView) findViewById(R.id.title_content);
        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        title_add = (TextView) findViewById(R.id.title_add);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        // Stays hidden until a load returns at least one message.
        title_add.setVisibility(View.GONE);

        title_back.setOnClickListener(this);
        // Both title views share this activity as listener, and onClick tells them apart by view
        // id.
        title_add.setOnClickListener(this);
        title_name.setText(R.string.my_messege);
        title_add.setText(R.string.clean);

        ll_no_msg = (LinearLayout) findViewById(R.id.ll_no_msg);
        list = (SwipeMenuListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);  // 点击
        list.setEmptyView(ll_no_msg);

        // Each row gets exactly one red delete item 90dp wide, so the click listener below sees it
        // as index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Tools.Color(MessegeActivity.this, R.color.red_btn)));
                deleteItem.setWidth(Tools.dp2px(MessegeActivity.this, 90));
                deleteItem.setTitle(Tools.String(MessegeActivity.this, R.string.del));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        list.setMenuCreator(creator);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // position indexes the current adapter, and the message's own id is what
                        // goes to the server.
                        DelMessege(adapter.getItem(position).id);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the onPageStart call in onResume so the page's start and end
        // pair up.
        MobclickAgent.onPageEnd("消息页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("消息页面");
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());
        // Fetching here reloads the list each time the screen returns to the foreground, such as
        // after a linked screen is closed.
        getMessege();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        getMessege();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 获取消息列表
     */
    public void getMessege() {
        // This activity is passed as the click listener, so the refresh buttons on the error views
        // (tv_error_refresh, tv_not_net_refresh) lead back to onClick, which calls this method
        // again.
        Tools.setLoading(this, getWindow().getDecorView(), Tools.Loading, this);
        // GET with no body, authorised by the stored user token.
        volley.quest(MyVolley.GET, "/v2/messages", null, dataManager.getUser_Token(), false, this,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GetMessegeOutModel model = MapperUtil.JsonToT(MessegeActivity.this, response.toString(), GetMessegeOutModel.class);
                        // A model that fails Tools.isOK switches to the server-error state. A
                        // passing model with null data leaves the loading state as it was.
                        if (Tools.isOK(MessegeActivity.this, model, true)) {
                            if (model.data != null) {
                                Tools.setLoading(MessegeActivity.this, MessegeActivity.this.getWindow().getDecorView(), Tools.Load_Success, MessegeActivity.this);
                                // Each load builds a fresh adapter from the returned messages
                                // instead of updating the old one.
                                adapter = new MessegeAdapter(MessegeActivity.this, model.data.messages);
                                list.setAdapter(adapter);
                                title_add.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                                // Only a successful load with data triggers the mark-as-read
                                // request.
                                ReadMessege(); // 设置消息状态为已读
                            }
                        } else {
                            Tools.setLoading(MessegeActivity.this, MessegeActivity.this.getWindow().getDecorView(), Tools.Load_Severce_Error, MessegeActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any transport failure shows the no-network state, whose refresh button
                        // retries.
                        Tools.setLoading(MessegeActivity.this, MessegeActivity.this.getWindow().getDecorView(), Tools.Load_Net_Error, MessegeActivity.this);
                    }
                });
    }

    /**
     * 消息设置已读
     */
    public void ReadMessege() {
        // PUT to the same path with no body; both listeners are empty, so success and failure look
        // the same to the user.
        volley.quest(MyVolley.PUT, "/v2/messages", null, dataManager.getUser_Token(), false, this,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }


    /**
     * 删除消息
     *
     * @param ID 要删除的消息ID，为0时删除全部消息
     */
    public void DelMessege(final int ID) {
        // Builds the id array as text: a single id 15 gives "[15]", while ID 0 joins every id in
        // the adapter, e.g. ids 4, 7, 9 give "[4,7,9]", and an empty adapter gives "[]".
        String arr = "[";
        if (ID != 0) {
            arr += ID;
        } else {
            for (int x = 0; x < adapter.getCount(); x++) {
                // The comma goes after every id but the last, so the array never ends in a comma.
                if (x != adapter.getCount() - 1) {
                    arr += adapter.getItem(x).id + ",";
                } else {
                    arr += adapter.getItem(x).id;
                }
            }
        }
        arr += "]";

        // The array text is wrapped in DeleteMessModel and sent as the DELETE body with the user
        // token.
        volley.quest(MyVolley.DEL, "/v2/messages", new DeleteMessModel(arr).toString(), dataManager.getUser_Token(), true, this,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        OutputBaseModel model = MapperUtil.JsonToT(MessegeActivity.this, response.toString(), OutputBaseModel.class);
                        if (Tools.isOK(MessegeActivity.this, model, true)) {
                            // Runs only after the server accepts. The same ID, including 0 for
                            // clear-all, goes to the adapter so the rows follow what was deleted.
                            adapter.del(ID);
                            TipsToast.showTips(MessegeActivity.this, 0, R.string.del_succes);
                            // Hides the clear button once the last message is gone.
                            title_add.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

                    // Delete failures are dropped, so the list stays unchanged and no message is
                    // shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * 点击Item
     */
    @Override
    public void onItemClick(AdapterView<?> adp, View v, int pos, long id) {

        adapter.getItem(pos);
        // A message without a url does nothing when tapped.
        if (StringTools.isEmpty(adapter.getItem(pos).url)) {
            return;
        }
        String[] arr = adapter.getItem(pos).url.split("/");  //内部地址
        // At least three segments are needed because arr[2] is read next.
        if (arr == null || arr.length <= 2) {
            return;
        }
        // 课程直达页面
        if ("courseintro".equals(arr[2])) {
            // A non-numeric id makes parseInt throw, which is caught, so the tap does nothing.
            try {
                // Exactly five segments: arr[3] is the course id and arr[4] the course name.
                if (arr.length == 5) {
                    MobclickAgent.onEvent(this, "kczx_list");
                    Intent intent = new Intent(this, H5CouresInfoActivity.class);
                    intent.putExtra(H5CouresInfoActivity.Coures_ID, Integer.parseInt(arr[3]));
                    intent.putExtra(H5CouresInfoActivity.Coures_Name, arr[4]);
                    startActivity(intent);
                }
            } catch (NumberFormatException e) {
            }
        }
        // 课程直播/点播
        else if ("coursestudy".equals(arr[2])) {
            // Login is checked before the segment count, so a logged-out user goes to login even
            // when the url is malformed.
            if (dataManager.getLoginState()) {
                try {
                    // arr[3] is the course id and arr[4] the sub id, both parsed as int.
                    if (arr.length == 5) {
                        MobclickAgent.onEvent(this, "kcjs_dg");
                        // Sets the shared static refresh flag on MyCouresFragment before opening
                        // the course.
                        MyCouresFragment.isRefresh = true;
                        Intent intent = new Intent(this, CouresStudyActivity.class);
                        intent.putExtra("Coures_ID", Integer.parseInt(arr[3]));
                        intent.putExtra("Sub_ID", Integer.parseInt(arr[4]));
                        startActivity(intent);
                    }
                } catch (NumberFormatException e) {
                }
            } else {
                startActivity(new Intent(MessegeActivity.this, LoginActivity.class));
            }
        }

        // 单元练习页面
        else if ("coursepractise".equals(arr[2])) {
            if (dataManager.getLoginState()) {
                try {
                    // Seven segments are required, but only arr[3], the course id, is passed on.
                    if (arr.length == 7) {
                        MobclickAgent.onEvent(this, "kcjs_dg");
                        MyCouresFragment.isRefresh = true;
                        Intent intent = new Intent(this, CouresActivity.class);
                        intent.putExtra("Coures_ID", Integer.parseInt(arr[3]));
                        startActivity(intent);
                    }
                } catch (NumberFormatException e) {
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        else if ("coursepractise".equals(arr[2])) {
            if (dataManager.getLoginState()) {
                try {
                    if (arr.length == 7) {
                        MobclickAgent.onEvent(this, "kcjs_dg");
                        MyCouresFragment.isRefresh = true;
                        Intent intent = new Intent(this, CouresActivity.class);
                        intent.putExtra("Coures_ID", Integer.parseInt(arr[3]));
                        startActivity(intent);
                    }
                } catch (NumberFormatException e) {
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        // 咨讯页面
        else if ("zixun".equals(arr[2])) {
            try {
                String[] parts = adapter.getItem(pos).url.split("//zixun/");
                if (parts != null && parts.length > 1) {
                    Intent intent = new Intent(this, H5ConsultActivity.class);
                    intent.putExtra("Consult_URL", parts[1]);
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
        // 立即报名
        else if ("coursesignup".equals(arr[2])) {
            try {
                // Here the segment count is checked before login, so a malformed url does nothing
                // even when logged out.
                if (arr.length == 5) {
                    if (dataManager.getLoginState()) {
                        // Opens the sign-up dialog with course id arr[3] and name arr[4]; the
                        // trailing 1 is passed through unchanged.
                        DialogSignUp.show(this, Integer.parseInt(arr[3]), arr[4], 1);
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                }
            } catch (Exception e) {
            }
        }
        // 打开课程页面
        else if ("coursemain".equals(arr[2])) {
            try {
                // Four segments: the route plus a course id in arr[3].
                if (arr.length == 4) {
                    if (dataManager.getLoginState()) {
                        MobclickAgent.onEvent(this, "kcjs_dg");
                        MyCouresFragment.isRefresh = true;
                        Intent intent = new Intent(this, CouresActivity.class);
                        intent.putExtra("Coures_ID", Integer.parseInt(arr[3]));
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                }
            } catch (Exception e) {
            }
        }
        // 视频页面
        else if ("video".equals(arr[2])) {
            try {
                // Works like the consult branch: the part after "//video/" is handed to the player
                // as its URL.
                String[] parts = adapter.getItem(pos).url.split("//video/");
                if (parts != null && parts.length > 1) {
                    Intent intent = new Intent(this, H5PlayActivity.class);
                    intent.putExtra(H5PlayActivity.URL, parts[1]);
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }

        //活动页
        else if ("activity".equals(arr[1])) {
            // Reached only when arr[2] matched no route. The route is then read from arr[1], so
            // "/activity/abc" gives ["", "activity", "abc"] and opens H5_IP + "/activity/abc".
            String url = ConnectServer.H5_IP + "/activity/" + arr[2];
            Intent intent = new Intent(this, H5WZActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("type", "web");
            // arr[2] goes under the course-id key as a String, while the courseintro branch stores
            // an int there.
            intent.putExtra(H5CouresInfoActivity.Coures_ID, "" + arr[2]);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:  // 返回
                finish();
                break;

            case R.id.title_add: // 清除
                // Confirm dialog: only the second button gets a listener. It clears everything
                // through DelMessege(0) and then dismisses the shared dialog instance.
                DialogCustomAlert.getIstance(this, Tools.String(MessegeActivity.this, R.string.clean_msg_ok),
                        Tools.String(MessegeActivity.this, R.string.no), Tools.String(MessegeActivity.this, R.string.yes),
                        true, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DelMessege(0);
                                Tools.dimissDialog(DialogCustomAlert.mInstance);
                            }
                        });
                break;
            // These ids belong to the error views set up by Tools.setLoading, which was given this
            // activity as listener.
            case R.id.tv_error_refresh:
            case R.id.tv_not_net_refresh:
                getMessege();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
