/*
 * Shows the signed-in user's profile, lets the user edit it field by field, and sends the result
 * to the server. onResume copies the cached basic and extended profile models into labels. Edits
 * come back from chooser dialogs through choiceHandler and from text dialogs through doSetText,
 * and the labels hold the values until saveUserInfo turns them back into codes and PUTs them. Back
 * or the title back button saves, and the screen closes when the server replies. A second path
 * changes the avatar: camera or gallery, then a crop screen, then an upload token, the upload
 * itself and a PUT of the new key; tempFile is kept across recreation for the camera step.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.dialog.DialogChangeHead;
import com.evnodor.kaikeba.dialog.DialogChangeUserInfor;
import com.evnodor.kaikeba.dialog.DialogChooes;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.DialogResetPhone;
import com.evnodor.kaikeba.dialog.DialogUserInfo;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.inmodel.SetUserInfoInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.model.outmodel.QiniuTokenOutModel;
import com.evnodor.kaikeba.model.outmodel.UserInfoOutModel;
import com.evnodor.kaikeba.model.outmodel.UserMoreInfoOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.ToolsBitmap;
import com.evnodor.kaikeba.utils.qiniu.http.ResponseInfo;
import com.evnodor.kaikeba.utils.qiniu.storage.UpCompletionHandler;
import com.evnodor.kaikeba.utils.qiniu.storage.UploadManager;
import com.evnodor.kaikeba.view.IUserInfoChange;
import com.evnodor.kaikeba.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;

import org.json.JSONObject;

/**
 * 编辑用户个人信息
 */
public class UserInfoActivity extends Activity implements View.OnClickListener, IUserInfoChange {

    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera, gallery and
     * crop results apart by these values, so each must stay distinct.
     */
    public static final int PIC_FROM_CAMERA = 0;
    public static final int PIC_FROM_LOCALPHOTO = 1;
    /**
     * Request code for HeadEditorActivity. Its result intent carries the uri of the cropped image,
     * which setPicToView decodes.
     */
    public static final int CROP_PHOTO=4;
    /**
     * Basic profile from CacheData, reloaded on each onResume. After a successful save its fields
     * are overwritten from the labels and it is put back into the cache.
     */
    private UserInfoOutModel info;
    /**
     * Extended profile (job, company, id number, id type, education), reloaded and written back
     * the same way as info.
     */
    private UserMoreInfoOutModel moreInfo;
    public static DialogUserInfo mInstance;
    /**
     * Where the camera writes its photo. initData either creates it or restores it from saved
     * state, so the path survives if the activity is recreated while the camera app is in front.
     */
    private File tempFile;
    private LinearLayout ll_nickname, ll_username, ll_sex, ll_city, ll_phone, ll_zhiwei, ll_email, ll_birthday_num,
            ll_shenfen, ll_company_name, ll_xueli;
    private ImageView title_back;
    private TextView tv_name,  title_add, tv_sex, tv_target, tv_basis, tv_birthday,
            tv_logout, tv_city, title_name, tv_view_top, tv_shenfen, tv_xueli, tv_nickname, tv_username, tv_phone,
            tv_zhiwei, tv_email, tv_birthday_num, tv_company_name, tv_tel, tv_badge_id;
    private ImageLoader imageLoader;
    private DataManager dataManager;
    private MyVolley volley;
    private RoundImageView img_header;
    private RelativeLayout rl_change_heard;// 修改头像区域
    private EditText et_name, et_qq, et_email;
    /**
     * Sends avatar bytes in upImg, using a key and upload token that the server returns first.
     */
    private UploadManager uploadManager = new UploadManager();
    /**
     * Shared cache of the profile models. onResume reads it, and the save callbacks write it.
     */
    private CacheData cacheData = CacheData.getInstance();


    /**
     * Setup order matters. The singletons are set before initView, which loads the avatar with
     * imageLoader and dataManager. initView runs before initData, which sizes the tv_view_top
     * spacer that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_info);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        // 友盟有关统计代码
        PushAgent.getInstance(this).onAppStart();
        imageLoader = ImageLoader.getInstance();
        dataManager = DataManager.getInstance(this);
        volley = MyVolley.getInstance(this);
        initView();
        initData(savedInstanceState);
    }

    /**
     * Looks up every view and shows the back and confirm title buttons. It routes all row clicks
     * to onClick and shows the stored small avatar in the round header image.
     */
    private void initView() {
        title_name = (TextView) findViewById(R.id.title_content);
        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        title_add = (TextView) findViewById(R.id.title_add);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_add.setVisibility(View.VISIBLE);
        title_add.setOnClickListener(this);
        title_name.setText(R.string.user_info);

        title_add.setTextColor(getResources().getColor(R.color.app_color));
        img_header = (RoundImageView) findViewById(R.id.img_header);
        tv_badge_id = (TextView) findViewById(R.id.tv_badge_id);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_target = (TextView) findViewById(R.id.tv_target);
        tv_basis = (TextView) findViewById(R.id.tv_basis);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        rl_change_heard = (RelativeLayout) findViewById(R.id.rl_change_heard);
        ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
        ll_username = (LinearLayout) findViewById(R.id.ll_username);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_zhiwei = (LinearLayout) findViewById(R.id.ll_zhiwei);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        ll_birthday_num = (LinearLayout) findViewById(R.id.ll_birthday_num);
        ll_shenfen = (LinearLayout) findViewById(R.id.ll_shenfen);
        ll_company_name = (LinearLayout) findViewById(R.id.ll_company_name);
        ll_xueli = (LinearLayout) findViewById(R.id.ll_xueli);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_zhiwei = (TextView) findViewById(R.id.tv_zhiwei);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_birthday_num = (TextView) findViewById(R.id.tv_birthday_num);
        tv_shenfen = (TextView) findViewById(R.id.tv_shenfen);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_xueli = (TextView) findViewById(R.id.tv_xueli);

        et_name = (EditText) findViewById(R.id.et_name);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_email = (EditText) findViewById(R.id.et_email);

        rl_change_heard.setOnClickListener(this);
        ll_nickname.setOnClickListener(this);
        ll_username.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_zhiwei.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        ll_birthday_num.setOnClickListener(this);
        ll_shenfen.setOnClickListener(this);
        ll_company_name.setOnClickListener(this);
        ll_xueli.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        // The target and basis rows have no fields of their own and are bound here by id. Binding
        // sex and city again sets the same listener on the same views.
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.ll_target).setOnClickListener(this);
        findViewById(R.id.ll_basis).setOnClickListener(this);
        findViewById(R.id.ll_city).setOnClickListener(this);
        volley = MyVolley.getInstance(this);
        dataManager = DataManager.getInstance(this);
        // Shows the avatar URL stored in DataManager. After an upload, upImg stores a new URL and
        // reloads this view itself.
        imageLoader.loadImage(dataManager.getUser_Avatar(), img_header, true);
        System.out.println(dataManager.getUser_Avatar());
    }

    /**
     * 友盟有关统计代码
     */
    @Override
    protected void onPause() {
        // Ends the page timing that onResume starts with the same page name.
        super.onPause();
        MobclickAgent.onPageEnd("我的帐户页面");
        MobclickAgent.onPause(this);
    }

    /**
     * 友盟有关统计代码
     */
    @Override
    protected void onResume() {
        // Runs each time the screen comes to the front, including on return from the camera,
        // gallery and crop screens. Each time, every label is reset to the values in the cache.
        super.onResume();
        MobclickAgent.onPageStart("我的帐户页面");
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());
        // Either model may be absent. Each block below fills its labels only when the model and
        // its data are present, and otherwise leaves the labels as they are.
        info = cacheData.getUserInfo();
        moreInfo = cacheData.getUserMoreInfo();

        if (info != null && info.data != null) {
            // Sex code 0 shows 未知, 1 shows 女, and any other value shows 男. saveUserInfo maps the
            // labels back the same way, so a code of 3 shows 男 and is saved as 2.
            int sex = cacheData.getUserInfo().data.sex;
            tv_sex.setText(sex == 0 ? "未知" : (sex == 1 ? "女" : "男"));
            tv_nickname.setText(info.data.nickname);
            tv_username.setText(info.data.truename);
            tv_city.setText(cacheData.getUserInfo().data.city);
            tv_phone.setText(info.data.mobile);
            tv_email.setText(cacheData.getUserInfo().data.email);
            tv_target.setText(info.data.target);
            tv_basis.setText(info.data.basis);
            tv_birthday.setText(info.data.birthday);
            // Default id type label. The extended profile block below overwrites it when that
            // model is cached.
            tv_shenfen.setText("学生");
        }
        if (moreInfo != null && moreInfo.data != null) {
            tv_zhiwei.setText(moreInfo.data.job);
            tv_company_name.setText(moreInfo.data.company);
            tv_birthday_num.setText(moreInfo.data.idCard);
            // idtype 0 shows 学生, and any other code shows 已经工作. saveUserInfo sends 已经工作 back as 1.
            tv_shenfen.setText(moreInfo.data.idtype == 0 ? "学生" : "已经工作");
            // Education codes 1 to 6 map to 本科, 大专, 硕士, 博士, 中专 and 高中. Any other code shows an
            // empty label, and saveUserInfo sends an empty label back as 0.
            tv_xueli.setText(moreInfo.data.education == 1 ? "本科" : moreInfo.data.education == 2 ? "大专" :
                    moreInfo.data.education == 3 ? "硕士" : moreInfo.data.education == 4 ? "博士" :
                            moreInfo.data.education == 5 ? "中专" : moreInfo.data.education == 6 ? "高中" : "");
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            cacheData.getUserInfo();
        }
    }

    /**
     * Dispatches by view id. Chooser rows return their pick through choiceHandler and text rows
     * through doSetText. Nothing is written to the server until saveUserInfo or the confirm branch
     * runs.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:// 点击"返回"

                // Saves every field instead of leaving at once. The activity finishes only when
                // the PUT gets a server reply.
                saveUserInfo();

                break;
            case R.id.title_add:// 点击"确定"

                // Checks run in order, and only the first failure shows its tip; nothing is sent
                // then. The trimmed name needs at least 2 characters and the QQ at least 5. For
                // example, name "A" gives write_right_name, and a valid name with QQ "1234" gives
                // write_right_qq.
                if (et_name.getText().toString().trim().length() < 1) {
                    TipsToast.showTips(this, 0, R.string.input_name);
                } else if (et_name.getText().toString().trim().length() < 2) {
                    TipsToast.showTips(this, 0, R.string.write_right_name);
                } else if (et_qq.getText().toString().trim().length() < 1) {
                    TipsToast.showTips(this, 0, R.string.input_qq);
                } else if (et_qq.getText().toString().trim().length() < 5) {
                    TipsToast.showTips(this, 0, R.string.write_right_qq);
                } else {
                    // Disabled until the response or error listener runs, so a second tap cannot
                    // send a duplicate PUT. Both listeners enable it again.
                    title_add.setEnabled(false);
                    DialogProgress mInstance = DialogProgress.show(this);
                    if (mInstance != null)
                        mInstance.setText(R.string.submiting);

                    // The label goes back to a code: 未知 is 0, 女 is 1, and anything else is 2,
                    // matching onResume's display mapping.
                    String sex = tv_sex.getText().toString().trim();
                    SetUserInfoInModel model = new SetUserInfoInModel(et_name.getText().toString().trim(),
                            ("未知".equals(sex) ? 0 : ("女".equals(sex) ? 1 : 2)),
                            tv_birthday.getText().toString().trim(), et_qq.getText().toString().trim(),
                            et_email.getText().toString().trim(), tv_city.getText().toString().trim(),
                            tv_target.getText().toString().trim(), tv_basis.getText().toString().trim());
                    // The request is a PUT to /v2/students/{user id}, with the model's string form
                    // as the body and the stored token.
                    volley.quest(MyVolley.PUT, String.format("/v2/students/%s", dataManager.getUser_ID()),
                            model.toString(), dataManager.getUser_Token(), false, this,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    OutputBaseModel model = MapperUtil.JsonToT(UserInfoActivity.this,
                                            response.toString(), OutputBaseModel.class);
                                    // Dismisses through the static DialogProgress.mInstance,
                                    // because the local mInstance above is out of scope inside the
                                    // callback.
                                    Tools.dimissDialog(DialogProgress.mInstance);
                                    if (Tools.isOK(UserInfoActivity.this, model, true)) {
                                        TipsToast.showTips(UserInfoActivity.this, 0, R.string.info_save_sucess);
                                        // Copies the submitted values into the cached model only
                                        // when one exists. The screen finishes on success either
                                        // way.
                                        if (info != null && info.data != null) {
                                            info.data.truename = et_name.getText().toString().trim();
                                            String sex = tv_sex.getText().toString().trim();
                                            info.data.sex = ("未知".equals(sex) ? 0
                                                    : ("女".equals(sex) ? 1 : 2));
                                            info.data.birthday = tv_birthday.getText().toString().trim();
                                            info.data.qq = et_qq.getText().toString().trim();
                                            info.data.email = et_email.getText().toString().trim();
                                            info.data.city = tv_city.getText().toString().trim();
                                            cacheData.setUserInfo(info);
                                        }
                                        UserInfoActivity.this.finish();
                                    }
                                    title_add.setEnabled(true);
                                }

                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Tools.dimissDialog(DialogProgress.mInstance);
                                    title_add.setEnabled(true);
                                }

                            });
                }
                break;

            case R.id.ll_sex:
                // Each chooser gets its kind code and the current label as the preselected value.
                // The pick comes back to choiceHandler with msg.what set to that same kind.
                DialogChooes.show(this, DialogChooes.SEX, tv_sex.getText().toString().trim(), choiceHandler);
                break;
            case R.id.ll_target:
                DialogChooes.show(this, DialogChooes.Target, tv_target.getText().toString().trim(), choiceHandler);
                break;
            case R.id.ll_basis:
                DialogChooes.show(this, DialogChooes.Basis, tv_basis.getText().toString().trim(), choiceHandler);
                break;
            case R.id.ll_city:
                DialogChooes.show(this, DialogChooes.CITY, tv_city.getText().toString().trim(), choiceHandler);
                break;
            case R.id.ll_shenfen:
                DialogChooes.show(this, DialogChooes.idtype, tv_shenfen.getText().toString().trim(), choiceHandler);
                break;
            case R.id.ll_xueli:
                DialogChooes.show(this, DialogChooes.EDUCATION, tv_xueli.getText().toString().trim(), choiceHandler);
                break;
            // The header image and the change-head row both open DialogChangeHead with this
            // activity as listener, so its tv_camera and tv_photo buttons arrive in this same
            // onClick.
            case R.id.img_header:
                DialogChangeHead.show(this, this);
                break;
            case R.id.tv_camera:
                // tempFile is set in initData. If it is null, the capture cannot have a target, so
                // only the permission tip is shown.
                if (tempFile == null) {
                    TipsToast.showTips(this, 0, R.string.open_permission);
                    return;
                }
                try {
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the full image goes to tempFile. That is why the
                    // camera result is read from tempFile and not from the returned intent. The
                    // camera app gets a content uri: a file uri may not leave the app.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile));
                    // The result arrives as PIC_FROM_CAMERA. The photo is then read from tempFile,
                    // because the returned intent is not used for it.
                    startActivityForResult(intentFromCapture, PIC_FROM_CAMERA);
                } catch (Exception e) {
                    TipsToast.showTips(this, 0, R.string.open_permission);
                }
                break;
            case R.id.tv_photo:
                // Gallery pick. The chosen image's uri comes back as the data of the result intent
                // under PIC_FROM_LOCALPHOTO.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intentFromGallery, "请选择图片"), PIC_FROM_LOCALPHOTO);
                break;
            case R.id.rl_change_heard:
                DialogChangeHead.show(this, this);
                break;
            case R.id.tv_logout:
                // 登出登录账户时友盟统计代码
                MobclickAgent.onEvent(this, "wdkc_grzx_exit");
                // Asks for confirmation first. Only the yes listener below logs out; the no button
                // has no listener.
                DialogCustomAlert.getIstance(this, Tools.String(this, R.string.is_logout),

                        Tools.String(this, R.string.no), Tools.String(this, R.string.yes), true, null,

                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The logout request's listeners do nothing, and local state is
                                // cleared right after sending without waiting. The device is
                                // logged out even if the request fails.
                                volley.quest(MyVolley.POST, "/v2/users/logout", null, dataManager.getUser_Token(),
                                        false, UserInfoActivity.this, new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {
                                            }
                                        }, new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                            }
                                        });

                                Tools.dimissDialog(DialogCustomAlert.mInstance);
                                // Clears the login flag and the stored user data in DataManager,
                                // then closes this screen.
                                dataManager.setLoginState(false);
                                dataManager.CleanUserInfo();

                                TipsToast.showTips(UserInfoActivity.this, 0, R.string.logout_succes);
                                UserInfoActivity.this.finish();
                            }
                        });
                break;
            case R.id.ll_nickname:
                // The number passed is the field code that doSetText gets back with the edited
                // text: 1 nickname, 2 true name, 4 job, 5 email, 6 id number, 7 company.
                DialogChangeUserInfor.show(this, tv_nickname.getText().toString(), 1, this);
                break;
            case R.id.ll_username:
                DialogChangeUserInfor.show(this, tv_username.getText().toString(), 2, this);
                break;
            case R.id.ll_phone:
                // Opens the phone dialog with this as callback. doSetText handles code 3 for the
                // phone label.
                DialogResetPhone.show(this, tv_phone.getText().toString(), "", this);
                break;
            case R.id.ll_zhiwei:
                DialogChangeUserInfor.show(this, tv_zhiwei.getText().toString(), 4, this);
                break;
            case R.id.ll_email:
                DialogChangeUserInfor.show(this, tv_email.getText().toString(), 5, this);
                break;
            case R.id.ll_birthday_num:
                DialogChangeUserInfor.show(this, tv_birthday_num.getText().toString(), 6, this);
                break;
            case R.id.ll_company_name:
                DialogChangeUserInfor.show(this, tv_company_name.getText().toString(), 7, this);
                break;

        }
    }

    /**
     * Does not call super, so back never closes the screen directly. saveUserInfo finishes on any
     * server reply. On a network error the screen stays open with the confirm button enabled
     * again.
     */
    @Override
    public void onBackPressed() {
        saveUserInfo();
    }

    /**
     * Builds a full profile from the current labels and PUTs it to /v2/students/{user id}. On
     * success it updates both cached models and the stored user name, then finishes. A reply that
     * fails Tools.isOK also finishes, but leaves the cache untouched.
     */
    public void saveUserInfo() {
        title_add.setEnabled(false);
        DialogProgress mInstance = DialogProgress.show(this);
        if (mInstance != null)
            mInstance.setText(R.string.submiting);
        String sex = tv_sex.getText().toString().trim();
        // Compared untrimmed. The labels are set only by the code in this class, so they carry no
        // padding of their own.
        String xueli = tv_xueli.getText().toString();
        // 学生 maps to 0, and any other label, empty included, maps to 1. This is the reverse of
        // onResume's idtype display.
        int shenfen = "学生".equals(tv_shenfen.getText().toString()) ? 0 : 1;
        // Labels other than the six listed, empty included, are sent as 0 (none chosen).
        int xueli_num = "本科".equals(xueli) ? 1 : "大专".equals(xueli) ? 2 : "硕士".equals(xueli) ? 3 : "博士".equals(xueli) ? 4 : "中专".equals(xueli) ? 5 : "高中".equals(xueli) ? 6 : 0;
        // The arguments are positional, so their order must match SetUserInfoInModel's
        // constructor. Sex is mapped like the confirm branch: 未知 is 0, 女 is 1, and anything else
        // is 2.
        SetUserInfoInModel model =
                new SetUserInfoInModel(tv_nickname.getText().toString(), tv_username.getText().toString(),
                        ("未知".equals(sex) ? 0 : ("女".equals(sex) ? 1 : 2)), "", "",
                        tv_email.getText().toString(), tv_city.getText().toString().trim(), 1,
                        tv_birthday_num.getText().toString(), xueli_num, "", shenfen,
                        "", "", tv_company_name.getText().toString(), tv_zhiwei.getText().toString(),
                        "");
        // Target and basis are set as fields after construction, not through the constructor.
        model.target = tv_target.getText().toString();
        model.basis = tv_basis.getText().toString();
        // The activity itself is passed to volley, as in every request here.
        volley.quest(MyVolley.PUT, String.format("/v2/students/%s", dataManager.getUser_ID()), model.toString(),
                dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        OutputBaseModel model = MapperUtil.JsonToT(UserInfoActivity.this, response.toString(),
                                OutputBaseModel.class);
                        Tools.dimissDialog(DialogProgress.mInstance);
                        // Tools.isOK decides success from the parsed base model. Passing true is
                        // the same flag the other profile saves use.
                        if (Tools.isOK(UserInfoActivity.this, model, true)) {
                            title_add.setEnabled(true);
                            // Each cached model is updated only when present. The codes are
                            // derived exactly as in the request above, so the cache matches what
                            // was sent.
                            if (info != null && info.data != null) {
                                String sexText = tv_sex.getText().toString();
                                int sex = "未知".equals(sexText) ? 0 : "女".equals(sexText) ? 1 : 2;
                                info.data.sex = sex;
                                info.data.nickname = tv_nickname.getText().toString();
                                info.data.truename = tv_username.getText().toString();
                                info.data.city = tv_city.getText().toString();
                                info.data.mobile = tv_phone.getText().toString();
                                info.data.email = tv_email.getText().toString();
                            }
                            if (moreInfo != null && moreInfo.data != null) {
                                moreInfo.data.job = tv_zhiwei.getText().toString();
                                moreInfo.data.company = tv_company_name.getText().toString();
                                moreInfo.data.idCard = tv_birthday_num.getText().toString();
                                int idtype = "学生".equals(tv_shenfen.getText().toString()) ? 0 : 1;
                                moreInfo.data.idtype = idtype;
                                String xueli = tv_xueli.getText().toString();
                                int xueli_num = "本科".equals(xueli) ? 1 : "大专".equals(xueli) ? 2 : "硕士".equals(xueli) ? 3 : "博士".equals(xueli) ? 4 : "中专".equals(xueli) ? 5 : "高中".equals(xueli) ? 6 : 0;
                                moreInfo.data.education = xueli_num;
                            }

                            // Stores both models even if one stayed null, since the null checks
                            // above guard only the field writes.
                            cacheData.setUserInfo(info);
                            cacheData.setUserMoreInfo(moreInfo);
                            // Writes the true name to User_Name in the DataManager preference
                            // file. commit writes it synchronously, before finish runs.
                            SharedPreferences spref = getSharedPreferences("DataManager", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spref.edit();
                            {
                                editor.putString("User_Name", tv_username.getText().toString());
                            }
                            editor.commit();

                            UserInfoActivity.this.finish();
                        } else {
                            // The screen closes even when the server reports failure. Only a
                            // network error keeps it open.
                            UserInfoActivity.this.finish();
                        }


                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Tools.dimissDialog(DialogProgress.mInstance);
                        title_add.setEnabled(true);
                    }

                });
    }

    /**
     * File is Serializable, so tempFile can go into the bundle. initData restores it so the camera
     * result still points to the same path after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    /**
     * Only RESULT_OK results are used. Camera and gallery results both go to the crop screen, and
     * the crop result is decoded and uploaded. Any exception, for example a null intent, is caught
     * and dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == PIC_FROM_CAMERA) {
                    // The photo is read from tempFile, where EXTRA_OUTPUT made the camera write
                    // it. The file uri goes only to this app's own HeadEditorActivity.
                    starCropPhoto(Uri.fromFile(tempFile));
                } else if (requestCode == PIC_FROM_LOCALPHOTO) {
                    starCropPhoto(intent.getData());
                } else if (requestCode == CROP_PHOTO) {
                    setPicToView(intent);
                }
            } catch (Exception e) {
            }
        }
        // super runs for every result code, after the handling above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Chains three requests: a GET for an upload token, the upload of the bitmap bytes, and a PUT
     * of the new key to the student record. Every exit path dismisses the progress dialog, and the
     * network-error paths also show not_net.
     */
    private void upImg(final Bitmap bitmap) {
        // Puts the bitmap into the loader's LRU cache under the current time in milliseconds as
        // its key.
        ImageLoader.getInstance().addBitmapToLruCache("" + System.currentTimeMillis(), bitmap);
        DialogProgress mInstance = DialogProgress.show(this);
        if (mInstance != null)
            mInstance.setText(R.string.up_loading);
        // Asks for a png upload token. The response's data carries the key and uptoken used by
        // uploadManager.put.
        volley.quest(MyVolley.GET, "/v2/qiniu/token?type=png", null, dataManager.getUser_Token(), false, this,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        QiniuTokenOutModel token =
                                MapperUtil.JsonToT(UserInfoActivity.this, response.toString(), QiniuTokenOutModel.class);
                        if (Tools.isOK(UserInfoActivity.this, token, false)) {
                            // With no token data the upload is skipped and only the dialog is
                            // dismissed.
                            if (token.data != null)
                                uploadManager.put(ToolsBitmap.Bitmap2Bytes(bitmap), token.data.key,
                                        token.data.uptoken, new UpCompletionHandler() {

                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                // Recycled as soon as the upload completes. Nothing
                                                // later in this chain uses the bitmap.
                                                bitmap.recycle();

                                                // Stores the key from the completion callback in the
                                                // profile through the two-argument
                                                // SetUserInfoInModel constructor.
                                                volley.quest(MyVolley.PUT,
                                                        String.format("/v2/students/%s", dataManager.getUser_ID()),
                                                        new SetUserInfoInModel(key, 0).toString(),
                                                        dataManager.getUser_Token(), false, UserInfoActivity.this,
                                                        new Response.Listener<JSONObject>() {

                                                            @Override
                                                            public void onResponse(JSONObject response) {
                                                                UserInfoOutModel model = MapperUtil.JsonToT(
                                                                        UserInfoActivity.this, response.toString(),
                                                                        UserInfoOutModel.class);
                                                                if (Tools.isOK(UserInfoActivity.this, model, true)) {
                                                                    if (model.data != null) {
                                                                        // Saves the small and full avatar URLs from the
                                                                        // reply and shows the small one in the header.
                                                                        // initView reads the small one on the next start.
                                                                        dataManager
                                                                                .setUser_Avatar(model.data.avatar_small);
                                                                        dataManager.setUser_Big_Avatar(model.data.avatar);
                                                                        TipsToast.showTips(UserInfoActivity.this, 0,
                                                                                R.string.update_succes);
                                                                        imageLoader.loadImage(model.data.avatar_small,
                                                                                img_header, true);
                                                                        Tools.dimissDialog(DialogProgress.mInstance);
                                                                    } else {
                                                                        Tools.dimissDialog(DialogProgress.mInstance);
                                                                    }
                                                                } else
                                                                    Tools.dimissDialog(DialogProgress.mInstance);
                                                            }

                                                        }, new Response.ErrorListener() {

                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                TipsToast.showTips(UserInfoActivity.this, 0,
                                                                        R.string.not_net);
                                                                Tools.dimissDialog(DialogProgress.mInstance);
                                                            }
                                                        });
                                            }
                                        }, null);
                            else
                                Tools.dimissDialog(DialogProgress.mInstance);
                        } else
                            Tools.dimissDialog(DialogProgress.mInstance);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TipsToast.showTips(UserInfoActivity.this, 0, R.string.not_net);
                        Tools.dimissDialog(DialogProgress.mInstance);
                    }
                });
    }

    /** 裁剪图片 */
    public void starCropPhoto(Uri uri) {
        // A null uri, for example from a gallery that returned no data, starts nothing.
        if (uri == null) {
            return;
        }

        // The source uri and a side_length of 640 go to HeadEditorActivity. Its result returns
        // under CROP_PHOTO, and the head-change dialog is closed once the crop screen starts.
        Intent intent = new Intent();
        intent.setClass(this, HeadEditorActivity.class);
        intent.setData(uri);
        intent.putExtra("side_length", 640);
        startActivityForResult(intent, CROP_PHOTO);
        Tools.dimissDialog(DialogChangeHead.mInstance);
    }

    /** 输出剪切好的图片 */
    private void setPicToView(Intent data) {
        // Reads the cropped image uri from the crop result. A null uri stops here.
        final Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        // A failed decode gives null, and no upload starts.
        final Bitmap bmp = getBitmapFromUri(uri);
        if (bmp != null) {
            upImg(bmp);
        }
    }

    /**
     * Decodes through the content resolver and returns null on any exception, so callers only need
     * a null check.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restores tempFile after recreation. Otherwise it names a new file after the current time,
     * then fits the spacer to the status bar.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");

        } else {
            // The directory is created if missing. With a current time of 123456 the file is
            // <external storage>/kaikeba/image/123456.jpg, created only when the camera writes it.
            tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/kaikeba/image/"),
                    System.currentTimeMillis() + ".jpg");
        }
        tv_view_top.setBackgroundColor(Color.WHITE);
        // The spacer is as tall as the status bar and white, and the status bar text is switched
        // by setStatusTextColor(true, ...).
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusTextColor(true, this);
    }

    /**
     * Creates the directory and its parents when missing, then returns the path unchanged. An
     * empty or null path returns "". The result of mkdirs is not checked.
     */
    private static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters from the application's activity list, pairing with addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    /**
     * Receives chooser results. msg.what is the chooser kind, and msg.obj is the picked label,
     * stored as text. A missing message or payload is ignored.
     */
    private Handler choiceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.obj == null) {
                return;
            }
            // Kinds are compared one by one, and a kind not listed here changes nothing.
            if (msg.what == DialogChooes.BirthDay) {
                tv_birthday.setText(msg.obj.toString());
            } else if (msg.what == DialogChooes.SEX) {
                tv_sex.setText(msg.obj.toString());
            } else if (msg.what == DialogChooes.Target) {
                tv_target.setText(msg.obj.toString());
            } else if (msg.what == DialogChooes.Basis) {
                tv_basis.setText(msg.obj.toString());
            } else if (msg.what == DialogChooes.CITY) {
                tv_city.setText(msg.obj.toString());
            } else if (msg.what == DialogChooes.idtype) {
                tv_shenfen.setText(msg.obj.toString());
            } else if (msg.what == DialogChooes.EDUCATION) {
                tv_xueli.setText(msg.obj.toString());
            }
        }
    };



    /**
     * 回调的方法，在接口中写的方法，（用来显示在哪个textview）上进行内容的更改。（这个方法来源于IUserInfoChange这个接口）
     * @param str
     * @param type
     */
    @Override
    public void doSetText(String str, int type) {
        // The type codes match those passed to the dialogs in onClick, with 3 for the phone label.
        // An unknown type changes no label.
        switch (type) {
            case 1:
                tv_nickname.setText(str);
                break;
            case 2:
                tv_username.setText(str);
                break;
            case 3:
                tv_phone.setText(str);
                break;
            case 4:
                tv_zhiwei.setText(str);
                break;
            case 5:
                tv_email.setText(str);
                break;
            case 6:
                tv_birthday_num.setText(str);
                break;
            case 7:
                tv_company_name.setText(str);
                break;
        }
    }
}
