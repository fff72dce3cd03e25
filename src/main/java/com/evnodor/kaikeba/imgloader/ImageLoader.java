/*
 * A single loader downloads on three pool threads and sets each bitmap on its ImageView from the
 * main thread. loadImage first notes the url the view now wants. It answers from the byte-sized
 * cache when allowed, and otherwise queues a download. The pool task caches the bitmap and posts
 * it back, where it is set only if the view still wants that url.
 */
package com.evnodor.kaikeba.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.evnodor.kaikeba.net.ConnectServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP into an in-memory LruCache and sets them on their ImageView on the main
 * thread.
 */
public class ImageLoader {
    /**
     * Created lazily by getInstance(), so the process shares one cache and one pool.
     */
    private static ImageLoader mInstance;
    private final LruCache<String, Bitmap> mLruCache;
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The url each view waits for; main thread only.
    private final Map<ImageView, String> mTargets = new WeakHashMap<>();

    private ImageLoader() {
        // Capacity is an eighth of the VM's maximum heap, counted in bytes because sizeOf returns
        // byte counts: a 64 MB heap gives an 8 MB cache, and least recently used bitmaps are
        // evicted beyond that.
        mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    /**
     * @param useCache take the image from, and keep it in, the memory cache
     */
    public void loadImage(final String url, final ImageView imageView, final boolean useCache) {
        if (url == null || url.isEmpty() || imageView == null) {
            return;
        }
        // A recycled list row may be given another url before this one arrives.
        mTargets.put(imageView, url);
        Bitmap bitmap = useCache ? mLruCache.get(url) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; a failed or undecodable download gives null and the view
                // keeps what it shows.
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    addBitmapToLruCache(url, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares with the latest url for this view, so a stale download that
                        // finishes late is dropped.
                        if (url.equals(mTargets.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            ConnectServer.Print("image not loaded: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so a second download of the same url does not replace the
        // cached bitmap.
        if (key != null && bitmap != null && mLruCache.get(key) == null) {
            mLruCache.put(key, bitmap);
        }
    }

    public void clearCache() {
        mLruCache.evictAll();
    }
}
