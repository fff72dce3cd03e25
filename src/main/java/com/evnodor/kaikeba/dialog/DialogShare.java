/*
 * Presents a bottom-sheet dialog for sharing one piece of course content to social platforms or
 * copying its link. show() replaces any earlier instance, stores the content model and calls
 * onResume, which fills title, text, URL and image from content.data. onClick sends one
 * ShareAction per platform, and listener reports the result with a toast. Any click also closes
 * the dialog, and onStop clears the shared instance.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.outmodel.GetShareContentOutModel;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class DialogShare extends Dialog implements View.OnClickListener {
    /**
     * The share dialog now on screen; show() replaces it and onDestory() clears it.
     */
    public static DialogShare mInstance;
    private Context context;
    private GetShareContentOutModel content;
    private UMShareAPI mShareAPI;
    private String text;
    private String title;
    private String url;
    private UMImage img;
    /**
     * Shared by every ShareAction, turning the share result, error or cancel into a toast.
     */
    private UMShareListener listener=new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            TipsToast.showTips(context, 0, R.string.share_success);
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            TipsToast.showTips(context, 0, R.string.share_fail);
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            TipsToast.showTips(context, 0, R.string.share_close);
        }
    };
    public DialogShare(Context context, int theme) {
        super(context, theme);
        this.context=context;
        // The share API is created once per dialog and used in onClick to check whether a
        // platform's client is installed.
        mShareAPI = UMShareAPI.get(context);
    }

    /**
     * Any exception while creating, showing or filling the dialog, including a null content or
     * content.data in onResume, is caught here, and null is returned with the handle cleared.
     */
    public static DialogShare show(final Context context, GetShareContentOutModel content) {
        try{
            Tools.dimissDialog(mInstance);
            mInstance = new DialogShare(context, R.style.SiftDialog);
            mInstance.content = content;
            mInstance.show();
            mInstance.onResume();
            return mInstance;
        }catch (Exception e){
            mInstance=null;
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cast to Activity, so show() must receive an Activity; the same cast is
        // used for every ShareAction.
        int orientation=((Activity)context).getRequestedOrientation();
        setContentView(orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT?R.layout.dialog_share_landscape:R.layout.dialog_share_portrait);
        setCanceledOnTouchOutside(false);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        // The width comes from MyApplication.width or MyApplication.height, depending on the
        // requested orientation.
        params.width= orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT? MyApplication.width: MyApplication.height;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomToTopAnim);
        window.setAttributes(params);
        // This later call wins over the earlier setCanceledOnTouchOutside(false), so a tap outside
        // closes the dialog.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_wx).setOnClickListener(this);
        findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_qq_zone).setOnClickListener(this);
        findViewById(R.id.tv_sina).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
    }

    /**
     * Must run after content has been set, which show() does before calling it. The share text is
     * "section name:description".
     */
    private void onResume() {
        img=new UMImage(context,content.data.pic);
        title=content.data.coursename;
        text=content.data.sectionname+":"+content.data.description;
        url=content.data.url;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_wx:
                // Both the chat target here and the moments target below check for the same client
                // before sharing; if it is missing, a toast asks the user to install it.
                if(mShareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN)){
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(listener).withText(text).withTitle(title)
                            .withTargetUrl(url).withMedia(img).share();
                }else
                    TipsToast.showTips(context,0,R.string.install_wx);
                break;
            case R.id.tv_wx_friend:
                if(mShareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN)){
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(listener).withText(text).withTitle(title)
                            .withTargetUrl(url).withMedia(img).share();
                }else
                    TipsToast.showTips(context,0,R.string.install_wx);
                break;
            case R.id.tv_qq_zone:
                // The zone target checks for the same client as the direct QQ share.
                if(mShareAPI.isInstall((Activity) context, SHARE_MEDIA.QQ)){
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE)
                            .setCallback(listener).withText(text).withTitle(title)
                            .withTargetUrl(url).withMedia(img).share();
                }else
                    TipsToast.showTips(context,0,R.string.install_qq);
                break;
            case R.id.tv_qq:
                if(mShareAPI.isInstall((Activity) context, SHARE_MEDIA.QQ)){
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(listener).withText(text).withTitle(title)
                            .withTargetUrl(url).withMedia(img).share();
                }else
                    TipsToast.showTips(context,0,R.string.install_qq);
                break;
            case R.id.tv_sina:
                // The platform chosen here shares without an install check and without a title.
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(listener).withText(text)
                        .withTargetUrl(url).withMedia(img).share();
                break;
            case R.id.tv_copy:
                // Puts only the share URL on the clipboard.
                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(url);
                TipsToast.showTips(context,0,R.string.copy_success);
                break;
            case R.id.tv_close:
                Tools.dimissDialog(this);
                break;
        }
        // Runs after every case, so any button closes the dialog; for tv_close this is a second
        // dismiss call.
        Tools.dimissDialog(this);
    }

    /**
     * When the window stops, the shared instance is dismissed and released so the next show()
     * starts fresh.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onDestory();
    }

    public static void onDestory() {
        if(mInstance!=null){
            Tools.dimissDialog(mInstance);
            mInstance=null;
        }
    }

}
