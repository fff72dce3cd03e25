package com.evnodor.kaikeba.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnodor.kaikeba.CouresActivity;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.H5ConsultActivity;
import com.evnodor.kaikeba.H5CouresInfoActivity;
import com.evnodor.kaikeba.H5PlayActivity;
import com.evnodor.kaikeba.H5WZActivity;
import com.evnodor.kaikeba.LoginActivity;
import com.evnodor.kaikeba.SearchActivity;
import com.evnodor.kaikeba.dialog.DialogH5Exercise;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.view.IMainView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

public class webViewClient extends WebViewClient {
    private Context context;
    private View view;
    /**
     * Set by the error callbacks and cleared at each page start; while it is true, progress
     * updates cannot switch the indicator to success.
     */
    private boolean isError = false;
    private View.OnClickListener listener;
    private WebView webView;
    private DataManager dataManager;
    /**
     * Stays null with the four-argument constructor, so the coursemain route then skips selecting
     * a page.
     */
    IMainView iMainView;
    public webViewClient(Context context , View view, WebView webView , View.OnClickListener onClickListener){
        this.context = context;
        this.view = view;
        this.listener = onClickListener;
        this.webView = webView;
        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shows the success state early, once progress passes 30, but only if no error has
                // been seen since the page started and NetworkUtils reports a connection.
                if(newProgress>30 && !isError && NetworkUtils.isNetWork(context)){
                    Tools.setLoading(context , webViewClient.this.view, Tools.Load_Success , listener);
                }
            }
        });
        dataManager = DataManager.getInstance(context);
    }
    /**
     * Same setup as the four-argument constructor, but it also keeps the main view so that
     * coursemain links can switch it to page 2.
     */
    public webViewClient(Context context , View view, WebView webView , View.OnClickListener onClickListener , IMainView iMainView){
        this.context = context;
        this.view = view;
        this.listener = onClickListener;
        this.webView = webView;
        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(newProgress>30 && !isError && NetworkUtils.isNetWork(context)){
                    Tools.setLoading(context , webViewClient.this.view, Tools.Load_Success , listener);
                }
            }
        });
        this.iMainView = iMainView;
        dataManager = DataManager.getInstance(context);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        String originalUrl = url;
        // Decoding happens before the split, so an encoded "%2F" becomes a real separator and adds
        // a segment. The single-argument decode uses the platform default charset.
        url = URLDecoder.decode(url);
        ConnectServer.Print("H5========跳转---"+url);
        String[] data = url.split("/");
        // At least three segments are needed before data[2], the route keyword, can be read.
        // Shorter links fall through to return true and do nothing.
        if(data!=null && data.length>2){
            if("course".equals(data[2])){
                if(data.length>=5){
                    try {
                        MobclickAgent.onEvent(context , "kczx_list");//kczx_list[课程中心_列表]
                        Intent intent = new Intent(context , H5CouresInfoActivity.class);
                        intent.putExtra(H5CouresInfoActivity.Coures_ID , Integer.parseInt(data[3]));
                        intent.putExtra(H5CouresInfoActivity.Coures_Name , data[4]);
                        if(data.length==6){
                            intent.putExtra(H5CouresInfoActivity.Coures_Tag, data[5]);
                        }

                        context.startActivity(intent);
                    }catch (NumberFormatException e){}
                }
            }else if("coursestudy".equals(data[2])){
                try{
                    if(data.length==5){
                        MobclickAgent.onEvent(context , "kcjs_dg");//kcjs_dg[课程介绍_学习]
                        MyCouresFragment.isRefresh = true;
                        Intent intent = new Intent(context , CouresStudyActivity.class);
                        intent.putExtra("Coures_ID" , Integer.parseInt(data[3]));
                        intent.putExtra("Sub_ID" , Integer.parseInt(data[4]));
                        context.startActivity(intent);
                    }}catch(NumberFormatException e){
                }
            }else if("search".equals(data[2])){
                // Only the keyword matters here; any further segments are ignored.
                try {
                    Intent intent = new Intent(context,SearchActivity.class);
                    context.startActivity(intent);
                }catch (NumberFormatException e){}
            }else if("communityDetail".equals(data[2])){
                // Needs a type in data[3] and an id in data[4]. Types 1, 2 and 3 build article,
                // activity and auditorium pages on ConnectServer.H5_IP.
                if(data.length<5){
                    return true;
                }
                String pageUrl = "";
                switch (data[3]){
                    case "1":
                        pageUrl = ConnectServer.H5_IP+"/article/"+data[4];
                        break;
                    case"2":
                        pageUrl = ConnectServer.H5_IP+"/activity/"+data[4];
                        break;
                    case"3":
                        pageUrl = ConnectServer.H5_IP+"/auditorium/"+data[4];
                        break;
                }
                // With any type other than 1, 2 or 3, pageUrl stays an empty string and the
                // activity is still started with it. The id is passed as a string, not an int.
                Intent intent = new Intent(context, H5WZActivity.class);
                intent.putExtra("url", pageUrl);
                intent.putExtra("type", "web");
                intent.putExtra("Coures_ID",data[4]);
                context.startActivity(intent);
            }else if("article".equals(data[2]) ){
                // Needs at least six segments, and data[5] must contain only host-name characters,
                // as isHostPrefix checks.
                if(data.length<6 || !isHostPrefix(data[5])){
                    return true;
                }
                // The page comes from the server setting; the link's site prefix is only checked.
                String pageUrl = ConnectServer.H5_IP + "/article/"+data[3];
                Intent intent = new Intent(context, H5WZActivity.class);
                intent.putExtra("url", pageUrl);
                intent.putExtra("type", "web");
                intent.putExtra("Coures_ID",data[3]);
                context.startActivity(intent);
            }else if("auditorium".equals(data[2])){
                if(data.length<6 || !isHostPrefix(data[5])){
                    return true;
                }
                // Same rules as the article route, but it builds the auditorium page from data[3].
                String pageUrl = ConnectServer.H5_IP + "/auditorium/"+data[3];
                Intent intent = new Intent(context, H5WZActivity.class);
                intent.putExtra("url", pageUrl);
                intent.putExtra("type", "web");
                intent.putExtra("Coures_ID",data[3]);
                context.startActivity(intent);
            }else if("coursepractise".equals(data[2])){
                if(dataManager.getLoginState()){
                    try{
                        if(data.length==7){
                            MobclickAgent.onEvent(context , "kcjs_dg");
                            MyCouresFragment.isRefresh = true;
                            Intent intent = new Intent(context , CouresActivity.class);
                            intent.putExtra("Coures_ID" , Integer.parseInt(data[3]));
                            context.startActivity(intent);
                        }}catch(NumberFormatException e){
                    }
                }else{
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }else if("coursepractise".equals(data[2])){
                if(dataManager.getLoginState()){
                    try{
                        if(data.length==7){
                            MobclickAgent.onEvent(context , "kcjs_dg");
                            MyCouresFragment.isRefresh = true;
                            Intent intent = new Intent(context , CouresActivity.class);
                            intent.putExtra("Coures_ID" , Integer.parseInt(data[3]));
                            context.startActivity(intent);
                        }}catch(NumberFormatException e){
                    }
                }else{
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }else if("zixun".equals(data[2])){
                try{
                    String[] parts = url.split("//zixun/");
                    if(parts!=null && parts.length>1){
                        Intent intent = new Intent(context , H5ConsultActivity.class);
                        intent.putExtra("Consult_URL" ,parts[1]);
                        context.startActivity(intent);
                    }
                }catch (Exception e){}
            }else if("coursesignup".equals(data[2])){//coursesignup/{course_id}/{course_name}/{entry_type} 是否报名课程
                try{
                    if(data.length==6){//entry_type 是否是小报名报名(0为大报名，1为小报名)
                        if(dataManager.getLoginState()){
                            int type = 0;
                            // An entry_type of "0" maps to dialog type 1, and any other value maps
                            // to type 2. A non-numeric course id is swallowed by the catch, and no
                            // dialog appears.
                            if("0".equals(data[5])){
                                type = 1;
                            }else{
                                type = 2;
                            }
                            DialogSignUp.show(context, Integer.parseInt(data[3]), data[4], type);
                        }else{
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }catch (Exception e){}
            }else if("coursemain".equals(data[2])){//coursemain/{course_id} 主课跳转至课程页
                try{
                    if(data.length==4){
                        if(dataManager.getLoginState()){
                            if(iMainView !=null){
                                iMainView.selectPage(2);
                            }
                            MobclickAgent.onEvent(context , "kcjs_dg");
                            MyCouresFragment.isRefresh = true;
                            Intent intent = new Intent(context , CouresActivity.class);
                            intent.putExtra("Coures_ID" , Integer.parseInt(data[3]));
                            context.startActivity(intent);
                        }else{
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }catch (Exception e){}
            }else if("video".equals(data[2])){//video/{url} 跳转H5播放
                try {
                    // Works like the zixun route: the text after "//video/" becomes the playback
                    // URL.
                    String[] parts = url.split("//video/");
                    if(parts!=null && parts.length>1){
                        Intent intent = new Intent(context , H5PlayActivity.class);
                        intent.putExtra(H5PlayActivity.URL ,parts[1]);
                        context.startActivity(intent);
                    }
                }catch (Exception e){}
            }else if("goback".equals(data[2])){//关闭练习弹窗
                Tools.dimissDialog(DialogH5Exercise.mInstance);
            }else if("swipe".equals(data[2])){
                if(data.length<4){
                    return true;
                }
                // Cuts from originalUrl rather than the decoded url, so the passed address keeps
                // its percent-encoding. The first 12 characters are removed and the remainder is
                // opened.
                String appUrl = originalUrl.substring(12, originalUrl.length());
                Intent intent = new Intent(context, H5WZActivity.class);
                intent.putExtra("url", appUrl);
                context.startActivity(intent);
            }else if("login".equals(data[2])){//跳转登陆
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }else if("message".equals(data[2])){
                if(data.length>3){
                    // Shows the decoded fourth segment as a toast. Any segments after it are
                    // ignored.
                    ToastTip(data[3]);
                }
            }else{
                Intent intent = new Intent(context,H5WZActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }
        return true;
    }
    public void ToastTip(String str){
        TipsToast.showTips(context, "", str);
    }

    private static boolean isHostPrefix(String prefix){
        if(prefix == null || prefix.isEmpty()){
            return false;
        }
        for(int i = 0; i < prefix.length(); i++){
            char c = prefix.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '.';
            if(!ok){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Marks the error so that later progress updates cannot switch the indicator to success,
        // then shows the network-error state.
        isError = true;
        Tools.setLoading(context, view, Tools.Load_Net_Error, listener);
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This request-based overload is also called for failed subresources, so a broken image or
        // script sets the same error state as a failed page.
        super.onReceivedError(view, request, error);
        isError = true;
        Tools.setLoading(context, this.view, Tools.Load_Net_Error, listener);
    }
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Resetting here keeps an error from an earlier load from blocking the success state of
        // the new one.
        isError = false;
        Tools.setLoading(context , view,Tools.Loading , listener);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Unlike the progress callback, this shows success without checking isError or the network
        // state.
        Tools.setLoading(context , this.view,Tools.Load_Success , listener);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Defers to the default, which returns null and lets the WebView load the resource itself.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }
}
