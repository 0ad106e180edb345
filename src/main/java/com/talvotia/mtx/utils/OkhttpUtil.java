/*
 * Sends every request through one shared OkHttpClient, whose interceptor passes each URL through
 * route before sending it. route leaves the URL as it is unless the mtx.server system property is
 * set and non-empty and the host ends in ".example"; in that case the scheme, host and port come
 * from the property while the path and query stay. get and post enqueue asynchronously, so
 * callbacks run on OkHttp's threads.
 */
package com.talvotia.mtx.utils;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：一个 OkHttpClient，异步回调在 OkHttp 的线程上。
 * 系统属性 mtx.server（如 http://127.0.0.1:8080）设了时，*.example 的请求改发到那里，路径和参数不变。
 */
public class OkhttpUtil {

    public static final String SERVER_PROPERTY = "mtx.server";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // route reads the property on each request, so changing it affects later calls
                    // without rebuilding the client.
                    return chain.proceed(chain.request().newBuilder().url(route(chain.request().url())).build());
                }
            }).build();

    /** The address a request really goes to: *.example hosts follow the server setting. */
    public static HttpUrl route(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || !url.host().endsWith(".example")) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public static void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public static void post(String url, FormBody.Builder form, Callback callback) {
        // The form is built anew for each call from the builder passed in.
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }
}
