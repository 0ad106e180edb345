/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the place suggestion search. When
 * the system property mtx.server (the backend stand-in) is set, it asks that server
 * GET <server>/map/suggestion?keyword=..&city=.. and answers with the places it returns
 * ({name, city, district, latitude, longitude}); otherwise, or for none, it answers "not found"
 * (no suggestions). Requests run in order on one worker; answers come on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the Baidu SDK, which asks Baidu's own suggestion service, this stub asks only the server
 * named by the mtx.server property and otherwise answers RESULT_NOT_FOUND. Any I/O or parse
 * failure, including a body that is not JSON, becomes NETWORK_ERROR with null suggestions. A reply
 * whose code is not 0, or whose data list is empty, counts as not found.
 */
public class SuggestionSearch {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "suggestion-search");
        t.setDaemon(true);
        return t;
    });
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final String keyword = option.keyword;
        final String city = option.city;
        worker.execute(() -> {
            final SuggestionResult result = ask(keyword, city);
            main.post(() -> {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            });
        });
        return true;
    }

    public void destroy() {
        listener = null;
        worker.shutdown();
    }

    private static SuggestionResult ask(String keyword, String city) {
        String server = System.getProperty("mtx.server");
        if (server == null || server.isEmpty() || keyword == null || keyword.trim().isEmpty()) {
            return new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        try {
            URL url = new URL(server + "/map/suggestion?keyword=" + URLEncoder.encode(keyword, "UTF-8")
                    + "&city=" + URLEncoder.encode(city == null ? "" : city, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            JSONObject answer;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                answer = JSON.parseObject(new String(out.toByteArray(), "UTF-8"));
            } finally {
                conn.disconnect();
            }
            JSONArray data = answer.getIntValue("code") == 0 ? answer.getJSONArray("data") : null;
            if (data == null || data.isEmpty()) {
                return new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
            }
            List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                JSONObject o = data.getJSONObject(i);
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = o.getString("name");
                info.city = o.getString("city");
                info.district = o.getString("district");
                info.pt = new LatLng(o.getDoubleValue("latitude"), o.getDoubleValue("longitude"));
                list.add(info);
            }
            return new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, list);
        } catch (IOException | RuntimeException e) {
            return new SuggestionResult(SearchResult.ERRORNO.NETWORK_ERROR, null);
        }
    }
}
