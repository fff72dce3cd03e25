/*
 * Decodes the image given as intent data, shows it under a screen-wide square frame, and saves the
 * square the user drags into place as a PNG in the cache directory. onCreate loads the bitmap
 * through readBitmap, picks the first square and sizes the frame. onTouch then moves cropLeft and
 * cropTop, and showCrop redraws after each move. The square is held in bitmap pixels (cropLeft,
 * cropTop, cropSide) and the frame in view pixels (frameSide). showCrop and onTouch convert
 * between the two. On 确定, saveCrop scales the square to side_length and the result carries the
 * file's uri.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像裁剪: shows the image given as intent data in a square frame; the user drags the image to
 * choose the square, and 确定 returns RESULT_OK with the uri of a side_length × side_length PNG.
 */
public class HeadEditorActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private ImageView iv_crop;
    private Bitmap bitmap;
    private int side_length;
    private int frameSide;
    // The chosen square, in the bitmap's pixels.
    private float cropLeft, cropTop, cropSide;
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_editor);
        ((MyApplication) getApplication()).addActivity(this);
        // The caller sets the edge of the saved PNG; it is 640 when no extra is given.
        side_length = getIntent().getIntExtra("side_length", 640);
        bitmap = readBitmap(getIntent().getData());
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The largest centred square is chosen at first.
        cropSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 1200×800 bitmap gives cropSide 800, cropLeft (1200 − 800) / 2 = 200 and
        // cropTop 0.
        cropLeft = (bitmap.getWidth() - cropSide) / 2;
        cropTop = (bitmap.getHeight() - cropSide) / 2;

        iv_crop = (ImageView) findViewById(R.id.iv_crop);
        // The frame is as wide as the screen and made square, so frameSide is used for both sides.
        frameSide = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = iv_crop.getLayoutParams();
        params.width = frameSide;
        params.height = frameSide;
        iv_crop.setLayoutParams(params);
        iv_crop.setImageBitmap(bitmap);
        iv_crop.setOnTouchListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        showCrop();
    }

    /**
     * Decodes the image, sampled down so that its longer side stays within 2048 pixels.
     */
    private Bitmap readBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, so the sample factor can be chosen before any
            // pixels are decoded.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // The factor doubles until the longer side fits. Example: 5000×3000 gives 5000 at 1,
            // 2500 at 2 and 1250 at 4, so it stops at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showCrop() {
        // Example: a 1080-pixel frame over an 800-pixel square gives a scale of 1.35.
        float scale = frameSide / cropSide;
        Matrix matrix = new Matrix();
        // Translating first puts the square's corner at the view origin, and the scale then
        // applies to bitmap-pixel offsets.
        matrix.setTranslate(-cropLeft, -cropTop);
        matrix.postScale(scale, scale);
        iv_crop.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging the image right moves the square left over the bitmap.
                float ratio = cropSide / frameSide;
                // The clamp keeps the square inside the bitmap. Along the bitmap's shorter side
                // the allowed range is zero, so only the other axis moves.
                cropLeft = Math.max(0, Math.min(bitmap.getWidth() - cropSide, cropLeft - (event.getX() - lastX) * ratio));
                cropTop = Math.max(0, Math.min(bitmap.getHeight() - cropSide, cropTop - (event.getY() - lastY) * ratio));
                // The last point is kept after every move, so each MOVE applies only the change
                // since the previous event.
                lastX = event.getX();
                lastY = event.getY();
                showCrop();
                break;
        }
        // Returning true for DOWN is what makes the view deliver the MOVE events that follow.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_ok:
                File file = saveCrop();
                if (file != null) {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
        }
    }

    private File saveCrop() {
        Bitmap out = Bitmap.createBitmap(side_length, side_length, Bitmap.Config.ARGB_8888);
        // The float square is rounded to whole pixels, and drawBitmap scales it into the
        // side_length square with filtering.
        Rect src = new Rect(Math.round(cropLeft), Math.round(cropTop),
                Math.round(cropLeft + cropSide), Math.round(cropTop + cropSide));
        new Canvas(out).drawBitmap(bitmap, src, new Rect(0, 0, side_length, side_length),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        // The file name is fixed, so each save overwrites the previous one.
        File file = new File(getCacheDir(), "head_editor.png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The work bitmap is freed on both paths, after compress has written the file.
            out.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
        // bitmap is null when onCreate finished early because decoding failed.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
