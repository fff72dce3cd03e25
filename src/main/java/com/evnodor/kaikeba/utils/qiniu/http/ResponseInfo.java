package com.evnodor.kaikeba.utils.qiniu.http;

/**
 * How an upload went: the HTTP status (-1 when no answer came) and the error text, if any.
 */
public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }
}
