/*
 * Shows a full-screen form for editing one profile field, picked by an int type from 1 to 7. It
 * hands the trimmed text back through IUserInfoChange.doSetText together with that type. show()
 * stores the arguments on a fresh instance before calling Dialog.show(), because the first show
 * runs onCreate, which reads type to set the title, hint and input limits; the custom onResume()
 * then fills in the current value. On submit, types 5 and 6 must pass an email or ID-card check
 * first while the other types pass straight through, and back reports the text unchecked.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.IdCardUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.IUserInfoChange;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description:修改用户信息
 */
public class DialogChangeUserInfor extends Dialog implements View.OnClickListener {
    /**
     * Shared by every caller: show() hands the previous value to Tools.dimissDialog and replaces
     * it, and onDestory sets it back to null.
     */
    public static DialogChangeUserInfor mInstance;
    private Activity context;
    private CacheData cacheData = CacheData.getInstance();
    private TextView title_name,tv_view_top, title_add;
    private ImageView title_back;
    private EditText et_name;
    /**
     * Field selector read in onCreate and onClick; a value outside 1 to 7 leaves the title and
     * hint unset and adds no input limit.
     */
    int type;
    /**
     * Starting text; it must not be null, since onResume calls name.length() and the resulting
     * exception makes show() return null with mInstance cleared.
     */
    private String name;
    private MyVolley volley;
    private DataManager dataManager;
    IUserInfoChange iUserInfoChange;

    public DialogChangeUserInfor(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static DialogChangeUserInfor show(Activity context, String name, int type, IUserInfoChange iUserInfoChange) {
        try {
            Tools.dimissDialog(mInstance);
            mInstance = new DialogChangeUserInfor(context, R.style.ThemeWHITE);
            // These fields must be set before show(), which runs onCreate, where type is read.
            mInstance.name = name;
            mInstance.type = type;
            mInstance.iUserInfoChange = iUserInfoChange;
            mInstance.show();
            // Not a lifecycle callback: it runs once here, after onCreate has found et_name, to
            // prefill the field.
            mInstance.onResume();
            return mInstance;
        } catch (Exception e) {
            mInstance = null;
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        title_name = (TextView) findViewById(R.id.title_content);
        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        title_add = (TextView) findViewById(R.id.title_add);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_add.setText("提交");
        title_add.setVisibility(View.VISIBLE);
        title_add.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        // Each case replaces the filter list, so only its own cap applies; types 4 and 5 get no
        // length cap. For type 2, setMaxEms(5) only sizes the field, while LengthFilter(6) caps
        // the text at 6 characters.
        switch (type) {
            case 1:
                title_name.setText(R.string.user_nickname);
                et_name.setHint("请输入昵称");
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                break;
            case 2:
                title_name.setText(R.string.user_name);
                et_name.setHint("请输入姓名");
                et_name.setMaxEms(5);
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            case 3:
                title_name.setText(R.string.user_phone);
                et_name.setHint("请输入手机号");
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
            case 4:
                title_name.setText(R.string.user_job);
                et_name.setHint("请输入职位");
                break;
            case 5:
                title_name.setText(R.string.user_email);
                et_name.setHint("请输入邮箱");
                break;
            case 6:
                setEdit();
                title_name.setText(R.string.user_idCard);
                et_name.setHint("请输入身份证号");
                break;
            case 7:
                title_name.setText(R.string.user_company);
                et_name.setHint("请输入公司名称");
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                break;
            default:
                break;
        }
        volley = MyVolley.getInstance(context);
        dataManager = DataManager.getInstance(context);
        initData();
    }
    private void initData(){
        tv_view_top.setBackgroundColor(Color.WHITE);
        // The spacer at the top is resized to the status bar height so the title sits below it,
        // and the status bar text is switched to dark to stay readable on the white spacer.
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(getContext()));
        StatusBarUtil.setDialogStatusTextColorDark(this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports the text with no email or ID-card check, so types 5 and 6 can hand back
        // unchecked input this way.
        iUserInfoChange.doSetText(et_name.getText().toString().trim(), type);
    }

    /**
     * Input is capped at 18 characters and limited to digits and x/X. An x or X is accepted only
     * where it lands at the 18th place, so it can only be the last character. Returning
     * "" drops the whole inserted chunk, so a paste with one bad character is rejected entirely.
     * Returning null keeps the input unchanged.
     */
    public void setEdit() {
        // Whitelist checked one character at a time, each as a one-character string.
        final List<String> mAccess = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "x", "X");

        // 输入类型 键盘过滤状态
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Walks the whole source rather than start to end; for plain typing the source is
                // just the new character.
                for (int i = 0; i < source.toString().length(); i++) {
                    if (!(mAccess.contains(String.valueOf(source.charAt(i))))) {
                        return "";
                    }
                    // dstart+i is the index the character would take. Typing X with 17 characters
                    // already present gives 17, which is not below 17, so it is kept; at index 5
                    // it is rejected. Pasting "12X" at index 15 puts the X at 17 and is accepted.
                    if(dstart+i<17&&("x".equals(String.valueOf(source.charAt(i)))||"X".equals(String.valueOf(source.charAt(i))))){
                        return "";
                    }
                }
                return null;
            }
        };
        // Filters run in array order, so the length cap trims an insertion before the character
        // check sees it.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), inputFilter});
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onResume() {
        et_name.setText(name);
        et_name.setSelection(name.length());
        et_name.setFocusable(true);
        // Asks for the keyboard to be shown whenever this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static final String REGEX_EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * 验证是否是邮箱
     */
    public static boolean isEmail(String email) {
        return Pattern.matches(REGEX_EMAIL, email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                dismiss();
                break;

            case R.id.title_add:
                // For the validated types a failed check shows a tip and keeps the dialog open;
                // only a passing value is reported and closes it.
                if(type==6){
                    if(IdCardUtil.isRealIDCard(et_name.getText().toString().trim())){
                        iUserInfoChange.doSetText(et_name.getText().toString().trim(), type);
                        dismiss();
                    }else
                        TipsToast.showTips(context, "", "你输入的格式有误");
                }else if(type==5) {
                    if(isEmail(et_name.getText().toString().trim())){
                        iUserInfoChange.doSetText(et_name.getText().toString().trim(), type);
                        dismiss();
                    }else
                        TipsToast.showTips(context, "", "你输入的格式有误");
                }else {
                    iUserInfoChange.doSetText(et_name.getText().toString().trim(), type);
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, including one caused by dismiss(), clears the static reference, so the next
        // show() has nothing stale to dismiss.
        onDestory();
    }

    private void onDestory() {
        Tools.dimissDialog(mInstance);
        mInstance = null;
    }
}
