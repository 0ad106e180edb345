/*
 * Fetches one page of the user's withdrawal records and passes them to an
 * IncomenHistoryListListener. getHistoryList sends a token-authenticated, paged GET through
 * OkhttpUtil inside an Observable. That Observable emits a non-blank successful body once and then
 * completes. On the main thread, onNext reads current_page and a nested "data" array from the
 * outer "data" object, turns each element into an IncomeHistoryItem, and calls
 * onIncomenHistoryListSuccess. Code 10000 shows the server message, then calls the token-error
 * callback. Network failures and non-2xx replies are only logged.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.IncomeHistoryItem;
import com.talvotia.mtx.listener.IncomenHistoryListListener;
import com.talvotia.mtx.model.IncomeHistoryListModel;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.OkhttpUtil;
import com.talvotia.mtx.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class IncomeHistoryListModelImpl implements IncomeHistoryListModel {
    @Override
    public void getHistoryList(Map<String, String> params, IncomenHistoryListListener listener) {
        // The request is issued from an io thread. Results are observed on the Android main thread
        // with a buffer of 100.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // All three values are appended without encoding. For example, page "1" and
                // perPage "20" give "...&page=1&perPage=20", and any missing key becomes the text
                // "null".
                String url =  "https://api.example/v1/client/distribution/withdraw/list?token="+params.get("userToken")+"&page="+params.get("page")+"&perPage="+params.get("perPage");
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read in full once. A blank reply is not emitted, so
                            // nothing reaches the listener.
                            String finalBody = response.body().string();
                            if (StringUtils.isNotBlank(finalBody)) {
                                emitter.onNext(finalBody);
                                emitter.onComplete();
                            }
                        } else {
                            // The error is logged, then the response is closed to release its
                            // connection.
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
                        }
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (StringUtils.isNotBlank(s)) {
                            try{
                                JSONObject jsonObject = JSON.parseObject(s);
                                int code = jsonObject.getIntValue("code");
                                if (code == 0) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    // Only current_page is read here, and it becomes 0 if absent.
                                    // Unlike the video feed, no next-page value is passed to the
                                    // listener.
                                    int current_page =  dataJson.getIntValue("current_page");
                                    List<IncomeHistoryItem> incomeHistoryItems = new ArrayList<>();
                                    // Records sit in an inner "data" array inside the outer "data"
                                    // object. An empty array yields an empty list.
                                    JSONArray jsonArray = dataJson.getJSONArray("data");
                                    for (int i=0; i<jsonArray.size(); i++) {
                                        IncomeHistoryItem incomeHistoryItem = new IncomeHistoryItem();
                                        // Each element is copied field by field as strings, so
                                        // amount and status arrive exactly as the server sent
                                        // them.
                                        JSONObject orderJson = jsonArray.getJSONObject(i);
                                        incomeHistoryItem.setId(orderJson.getString("id"));
                                        incomeHistoryItem.setUid(orderJson.getString("uid"));
                                        incomeHistoryItem.setType(orderJson.getString("type"));
                                        incomeHistoryItem.setAmount(orderJson.getString("amount"));
                                        incomeHistoryItem.setStatus(orderJson.getString("status"));
                                        incomeHistoryItem.setCreate_at(orderJson.getString("create_at"));
                                        incomeHistoryItem.setUpdate_at(orderJson.getString("update_at"));
                                        incomeHistoryItems.add(incomeHistoryItem);
                                    }
                                    // The listener receives the records in server order, together
                                    // with the page number.
                                    listener.onIncomenHistoryListSuccess(incomeHistoryItems, current_page);
                                } else if (code == 10000) {
                                    // The toast is shown before the token-error callback, matching
                                    // the video list handler.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                    listener.onIncomenHistoryListTokenError();
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // A malformed body is only printed, and neither listener callback
                                // runs.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
