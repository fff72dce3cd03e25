/*
 * Shows the screen after a successful payment, with its texts chosen by the Type extra: 0 is
 * sign-up, 1 is level and 2 is renew. Its buttons start learning, open the H5 consultation page,
 * or dial a fixed number, and each one first records an analytics event named from the course id.
 * Start learning leaves the course id in MainActivity.GotoCoures_ID, sets
 * MyCouresFragment.isRefresh, and then calls GoMain. Back is disabled, so only these buttons lead
 * away from the screen.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

public class SuccessActivity extends Activity implements View.OnClickListener{

    /**
     * Key names for the three intent extras read in onCreate.
     */
    public static final String Coures_ID = "Coures_ID";
    public static final String Coures_Name = "Coures_Name";
    public static final String Type = "Type";

    //报名成功的type
    public static final int Type_Sign_Up = 0;
    public static final int Type_Level = 1;
    public static final int Type_Renew = 2;

    private int coures_id = 0;
    private String coures_name;
    private int type = 0;

    private TextView tv_success;
    private TextView tv_coures_name;
    private TextView tv_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        Intent it = getIntent();
        if(it != null)
        {
            coures_id = it.getIntExtra(Coures_ID, 0);
            coures_name = it.getStringExtra(Coures_Name);
            // A missing Type extra gives 0, so the screen shows the sign-up texts.
            type = it.getIntExtra(Type, 0);

        }
        initView();
    }

    /**
     * The empty body does not call super, so the Back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void initView()
    {
        tv_success = (TextView)findViewById(R.id.tv_success);
        tv_coures_name = (TextView)findViewById(R.id.tv_coures_name);
        tv_des = (TextView)findViewById(R.id.tv_des);

        // Sign-up gets success_des_1, and level and renew both get success_des_2.
        tv_des.setText(type == Type_Sign_Up ? R.string.success_des_1 : R.string.success_des_2);
        // Three-way choice, for example type 1 shows level_ok and type 2 shows renew_ok.
        tv_success.setText(type == Type_Sign_Up ? R.string.sign_up_ok : (type == Type_Level ? R.string.level_ok : R.string.renew_ok));
        // Only the sign-up text shows the course name, in parentheses; the other types show a
        // fixed line.
        tv_coures_name.setText(type == Type_Sign_Up ? "欢迎您加入开课吧(" + coures_name + ")" : "欢迎您加入开课吧，开启就业加薪之旅。");

        findViewById(R.id.rl_start).setOnClickListener(this);
        findViewById(R.id.tv_zx_mm).setOnClickListener(this);
        findViewById(R.id.tv_call_mm).setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("报名成功页面");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("报名成功页面");
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());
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
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.rl_start:
                //开始学习
                MobclickAgent.onEvent(this, "payok_" + coures_id + "_startlearn");
                MainActivity.GotoCoures_ID = coures_id;
                MyCouresFragment.isRefresh = true;
                ((MyApplication) getApplicationContext()).GoMain();
                break;
            case R.id.tv_zx_mm:
                //智能顾问
                MobclickAgent.onEvent(this, "payok_" + coures_id + "_zixun");
                Intent intent = new Intent(this, H5ConsultActivity.class);
                // The location tag follows the same three-way type choice as the heading in
                // initView.
                intent.putExtra("Location", type == Type_Sign_Up ? "qkcg-android" : (type == Type_Level ? "sxsjcg-android" : "sfxfcg-android"));
                intent.putExtra("Coures_ID", coures_id);
                startActivity(intent);
                break;
            case R.id.tv_call_mm:
                MobclickAgent.onEvent(this, "payok_" + coures_id + "_call");
                //呼叫智能顾问
                Intent localIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"010-55500000".replace(" ", "")));
                startActivity(localIntent);
                break;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

}
