/*
 * Shows a full-screen, single-instance intro pager of five image pages. It closes when the user
 * taps the fourth page's image or swipes onto the blank fifth page. The static show replaces any
 * dialog held in mInstance with a new one. onCreate builds the pages and wires both exits, and
 * each exit calls the adapter's del before dismissing. Stopping routes through onDestory, which
 * clears mInstance, while the back key and outside touches are ignored.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.IndexAdapter;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.ToolsBitmap;

import java.util.ArrayList;

public class DialogIndex extends Dialog implements View.OnClickListener {
    /**
     * The dialog last created by show, or null after a failed show or once onDestory runs; being
     * static, only one dialog is tracked at a time.
     */
    public static DialogIndex mInstance;
    private ViewPager vp_index;
    private IndexAdapter adapter;
    /**
     * Drawable for each page, read by index 0 to 4 in the page loop of onCreate.
     */
    private final int[] imgs = new int[]{R.drawable.index_1,
            R.drawable.index_2,
            R.drawable.index_3,
            R.drawable.index_4,
            R.drawable.index_4,};
    private Context context;

    public DialogIndex(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    /**
     * Any earlier instance is dismissed first, so a repeat call leaves only the new dialog. If
     * building or showing throws, the exception is swallowed and null is returned, so callers must
     * check the result.
     */
    public static DialogIndex show(Context context) {
        try {
            Tools.dimissDialog(mInstance);
            mInstance = new DialogIndex(context, R.style.IndexDialog);
            mInstance.show();
            mInstance.onResume();
        } catch (Exception e) {
            mInstance = null;
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_index);
        setCanceledOnTouchOutside(false);
        vp_index= (ViewPager) findViewById(R.id.vp_index);
        ViewGroup.LayoutParams params = vp_index.getLayoutParams();
        // Sizes the pager to MyApplication.width and height, whatever the layout file says.
        params.width= MyApplication.width;
        params.height= MyApplication.height;
        vp_index.setLayoutParams(params);
        ArrayList<View> views = new ArrayList<>();
        // Builds exactly five pages, one per imgs entry; the bound must not exceed imgs.length.
        for (int i=0;i<5;i++){
            View index = LayoutInflater.from(context).inflate(R.layout.index, null);
            ImageView img= (ImageView) index.findViewById(R.id.img);
            img.setImageBitmap(ToolsBitmap.readBitMap(context,imgs[i]));
            // Only the fourth page (index 3) reacts to taps, giving the explicit exit.
            if(i==3){
                img.setOnClickListener(this);
            }
            // The fifth page shows no image; it exists so a swipe past page four selects position
            // 4, which dismisses the dialog below.
            if(i==4){
                img.setVisibility(View.GONE);
            }
            views.add(index);
        }
        adapter=new IndexAdapter(views);
        vp_index.setAdapter(adapter);
        vp_index.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position==4){
                    adapter.del();
                    DialogIndex.this.dismiss();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Every page's ImageView has the id img, but only the fourth has this listener, so
            // this case fires from that page alone.
            case R.id.img:
                adapter.del();
                this.dismiss();
                break;
        }

    }

    protected void onResume() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the static reference when the dialog stops, so a later show starts without a
        // stale instance.
        onDestory();
    }

    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
    @Override
    public void onBackPressed() {
        return;
    }
}
