/*
 * Uploads a byte array as a raw POST to ConnectServer.IP plus /upload, with a new thread for each
 * call. The worker gathers the status code, any error text and the parsed JSON body, then posts
 * them through mainHandler, so completionHandler runs on the main thread. read drains the response
 * or error stream into a UTF-8 string.
 */
package com.evnodor.kaikeba.utils.qiniu.storage;

import android.os.Handler;
import android.os.Looper;

import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.utils.qiniu.common.Constants;
import com.evnodor.kaikeba.utils.qiniu.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Uploads bytes to the server's upload endpoint, {@code POST /upload?key=&token=}.
 */
public final class UploadManager {
    /**
     * Bound to the main looper, so the worker thread can post the result onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends data on a background thread and reports to the handler on the main thread. No upload
     * options are supported: callers pass null.
     */
    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler completionHandler, Object options) {
        new Thread() {
            @Override
            public void run() {
                int code = -1;
                String error = null;
                JSONObject response = null;
                try {
                    // URLEncoder escapes characters such as & or = in key and token, so they
                    // cannot split the query string.
                    URL url = new URL(ConnectServer.IP + "/upload?key=" + URLEncoder.encode(key, Constants.UTF_8)
                            + "&token=" + URLEncoder.encode(token, Constants.UTF_8));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    // Fixed-length streaming sends Content-Length up front and writes the body
                    // without buffering another copy.
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    code = conn.getResponseCode();
                    // For statuses of 400 and above getInputStream throws, so their body comes
                    // from the error stream instead, which may be null.
                    String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    // Only 200 counts as success; any other status, 201 or 204 included, is
                    // reported with its body as the error and a null response.
                    if (code == HttpURLConnection.HTTP_OK) {
                        // A 200 body that is not JSON throws here and lands in the catch, so the
                        // handler then gets code 200, an error text and a null response.
                        response = new JSONObject(body);
                    } else {
                        error = body;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Every failure here becomes the exception's text: a malformed URL, an I/O
                    // error or a JSON parse error.
                    error = e.toString();
                }
                final ResponseInfo info = new ResponseInfo(code, error);
                // Copied to a final local so that the anonymous Runnable can capture it.
                final JSONObject result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // completionHandler must not be null; it is called once for each put.
                        completionHandler.complete(key, info, result);
                    }
                });
            }
        }.start();
    }

    private static String read(InputStream in) throws Exception {
        // A null stream, such as an error stream with no body, reads as no body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies 4096 bytes at a time until the end of the stream.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString(Constants.UTF_8);
    }
}
