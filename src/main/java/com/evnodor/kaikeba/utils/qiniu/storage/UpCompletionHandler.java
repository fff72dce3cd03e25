package com.evnodor.kaikeba.utils.qiniu.storage;

import com.evnodor.kaikeba.utils.qiniu.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /**
     * Called on the main thread once an upload ends; response is the server's JSON answer, or null
     * when the upload failed.
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
