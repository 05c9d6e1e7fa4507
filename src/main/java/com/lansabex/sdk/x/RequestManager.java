/*
 * Runs each form request on a new thread. post URL-encodes the fields, POSTs them to the
 * configured server URL plus the params path, and turns the JSON reply into a Response. The worker
 * then passes the outcome to the main looper. There the callback gets onSuccess or
 * onError(throwable, false), followed by onFinished in every case; onCancelled is not called here.
 */
package com.lansabex.sdk.x;

import android.os.Handler;
import android.os.Looper;

import com.lansabex.sdk.net.params.BaseParams;
import com.lansabex.sdk.oversea.SdkConfig;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import exception.ApiException;
import http.callback.Callback;
import model.Response;

// 在后台线程 POST 表单，在主线程回调结果
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void request(final BaseParams params, final Callback<Response> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                Throwable error = null;
                try {
                    response = post(params);
                    // A reply whose code is not 0 becomes an ApiException that carries the
                    // server's msg, so only code 0 counts as success.
                    if (response.code != 0) {
                        error = new ApiException(response.msg);
                    }
                } catch (Exception e) {
                    // Network failures, JSON failures and HTTP error statuses all land here;
                    // getInputStream throws for error statuses such as 404.
                    error = e;
                }
                final Response result = response;
                final Throwable throwable = error;
                // The callbacks run on the main thread, so they may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (throwable == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(throwable, false);
                        }
                        callback.onFinished();
                    }
                });
            }
        }).start();
    }

    private Response post(BaseParams params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : params.fields.entrySet()) {
            // Example: login params with account a b and password p&q encode to
            // account=a+b&password=p%26q, with '&' only between fields.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        // The base and the path are joined with no separator: the default base ends in a slash,
        // and the paths start without one.
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getServerUrl() + params.path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \\A delimiter makes next() return the whole body; an empty body throws and is
            // reported as an error.
            JSONObject json = new JSONObject(in.useDelimiter("\\A").next());
            Response response = new Response();
            response.code = json.getInt("code");
            response.msg = json.optString("msg");
            response.data = json.optString("data", null);
            return response;
        }
    }
}
