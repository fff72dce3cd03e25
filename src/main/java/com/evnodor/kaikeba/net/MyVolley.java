/*
 * Sends app requests through one Volley queue. quest joins the path to the server address. For GET
 * it turns the JSON body's fields into query parameters; other methods send the body as JSON. Each
 * request adds the token header when given and parses the reply as a JSON object, which goes to
 * the listener or arrives as a ParseError. The queue's stack writes DELETE bodies itself.
 */
package com.evnodor.kaikeba.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's requests to its server: path relative to ConnectServer.IP, the inmodel's JSON as body,
 * the user token as header "token", a JSON object as reply.
 */
public class MyVolley {
    public static final int GET = Request.Method.GET;
    public static final int POST = Request.Method.POST;
    public static final int PUT = Request.Method.PUT;
    public static final int DEL = Request.Method.DELETE;

    private static MyVolley mInstance;
    private RequestQueue queue;

    private MyVolley(Context context) {
        // Built from the application context, so the queue does not keep the first caller's
        // context.
        queue = Volley.newRequestQueue(context.getApplicationContext(), new BodyDeleteStack());
    }

    public static synchronized MyVolley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyVolley(context);
        }
        return mInstance;
    }

    /**
     * @param body  the inmodel's JSON, "" or null; a GET sends its fields as query parameters
     * @param token the user token, or null for none
     * @param shouldCache whether Volley may keep the reply in its cache
     * @param ctx   the caller, may be null
     */
    public void quest(int method, String path, String body, String token, boolean shouldCache, Context ctx,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = ConnectServer.IP + path;
        if (method == GET) {
            // The separator follows the path: "/list?page=1" with {"q":"a b"} becomes
            // "/list?page=1&q=a%20b".
            url += toQuery(body, path.contains("?") ? "&" : "?");
            // The fields now travel in the url, so the GET is sent without a body.
            body = null;
        }
        Request<JSONObject> request = new JsonObjectBodyRequest(method, url, body, token, listener, errorListener);
        request.setShouldCache(shouldCache);
        queue.add(request);
    }

    private static String toQuery(String body, String sep) {
        StringBuilder query = new StringBuilder();
        // An empty or blank body adds nothing to the url.
        if (body == null || body.trim().isEmpty()) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                query.append(sep).append(encode(key)).append('=').append(encode(String.valueOf(json.get(key))));
                // Only the first pair uses the given separator; every later pair uses '&'.
                sep = "&";
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // A body that is not a JSON object adds nothing; the error is only logged.
            ConnectServer.Print("GET body is not a JSON object: " + body);
        }
        return query.toString();
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        // URLEncoder form-encodes a space as '+', and the replace turns it into %20; a literal
        // plus is already %2B and is unaffected.
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    private static class JsonObjectBodyRequest extends JsonRequest<JSONObject> {
        private final String token;

        JsonObjectBodyRequest(int method, String url, String body, String token,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
            this.token = token;
        }

        /**
         * Sends the token as header "token" when given; otherwise no headers of its own.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            if (token != null) {
                headers.put("token", token);
            }
            return headers;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset named in the reply's headers, falling back to the JSON
                // default, then requires a JSON object: an array or plain text becomes a
                // ParseError.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                // Cache headers come from the reply, so with shouldCache set, Volley keeps it for
                // as long as the server allows.
                return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /** HurlStack drops the body of a DELETE; this stack sends it. */
    private static class BodyDeleteStack extends HurlStack {
        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            byte[] body = request.getBody();
            // Every other request, and any DELETE without a body, takes the usual HurlStack path.
            if (request.getMethod() != DEL || body == null) {
                return super.executeRequest(request, additionalHeaders);
            }
            HttpURLConnection connection = createConnection(new URL(request.getUrl()));
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod("DELETE");
            // Request headers are copied after the additional ones, so on a shared name the
            // request's value wins.
            Map<String, String> headers = new HashMap<>(additionalHeaders);
            headers.putAll(request.getHeaders());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Set last, so the body's content type overrides any header of that name.
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is skipped.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        responseHeaders.add(new Header(header.getKey(), value));
                    }
                }
            }
            // Codes from 400 up read the error stream, so Volley still gets the body of an error
            // reply.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, responseHeaders, connection.getContentLength(), in);
        }
    }
}
