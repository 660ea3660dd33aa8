/*
 * Volley request that posts a form parameter map and hands the response body to the listener as a
 * String. Volley calls getParams to build the body and parseNetworkResponse off the main thread to
 * decode the bytes. It then calls deliverResponse with the decoded string.
 */
package plugin.http.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单提交参数，返回字符串的请求
 */
public class StringRequest extends Request<String> {
    private final Map<String, String> params;
    private final Response.Listener<String> listener;

    public StringRequest(Context context, int method, String url, Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is returned as it was given; when there are no params, Volley sends no body.
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when none is named; a named
            // charset the platform can't decode falls back to the default charset.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        // Cache headers from the response decide how long Volley may keep this entry.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
