/*
 * Holds small bitmap helpers: one decodes a resource in the compact RGB_565 format, one encodes a
 * bitmap as PNG bytes, and one detaches an ImageView's bitmap and recycles it.
 */
package com.evnodor.kaikeba.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class ToolsBitmap {

    /** A drawable resource decoded at 2 bytes a pixel. */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /** PNG bytes. */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Takes the bitmap off the view and frees it. */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The drawable is taken off the view before recycling, so the view never draws a recycled
        // bitmap.
        imageView.setImageDrawable(null);
        // Drawables of other kinds are only removed from the view, not freed.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The check keeps a bitmap from being recycled twice. The bitmap must not be in use
            // elsewhere, because any other holder loses it too.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
