/*
 * Shows a sign-up failure screen for the course id passed in the intent and offers four actions:
 * back, start learning, an H5 consultation page, or a phone dialer. Start learning leaves the
 * course id in MainActivity.GotoCoures_ID, sets MyCouresFragment.isRefresh, and then calls GoMain
 * on the application. The activity adds itself to the application's list in onCreate and removes
 * itself in onDestroy. onResume and onPause record this page with the analytics agent.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

public class SignUpFailActivity extends Activity implements View.OnClickListener{

    /**
     * Intent extra key for the course id, the same text that onClick uses as the key for
     * H5ConsultActivity.
     */
    public static final String Coures_ID = "Coures_ID";

    /**
     * Stays 0 when the intent carries no Coures_ID extra, and that 0 is then passed on by onClick.
     */
    private int coures_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_fail);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        Intent it = getIntent();
        if(it != null)
        {
            coures_id = it.getIntExtra(Coures_ID, 0);
        }
        initView();
    }

    private void initView()
    {
        findViewById(R.id.rl_start).setOnClickListener(this);
        findViewById(R.id.tv_zx_mm).setOnClickListener(this);
        findViewById(R.id.tv_call_mm).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one given to onPageStart in onResume for the analytics
        // agent to pair the two calls.
        MobclickAgent.onPageEnd("报名失败页面");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("报名失败页面");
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
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_start:
                //开始学习
                MainActivity.GotoCoures_ID = coures_id;
                MyCouresFragment.isRefresh = true;
                ((MyApplication) getApplicationContext()).GoMain();
                break;
            case R.id.tv_zx_mm:
                //智能顾问
                Intent intent = new Intent(this, H5ConsultActivity.class);
                intent.putExtra("Location", "bmsb-android");
                // The course id goes to the consultation page under the same key used for this
                // screen's own extra.
                intent.putExtra("Coures_ID", coures_id);
                startActivity(intent);
                break;
            case R.id.tv_call_mm:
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
