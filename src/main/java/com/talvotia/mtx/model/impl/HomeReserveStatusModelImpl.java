/*
 * Fetches the signed-in user's reservation status and passes its fields to a
 * HomeReserveStatusListener. getReserveStatus builds an Observable whose subscribe step sends a
 * GET through OkhttpUtil. On a successful, non-blank reply it emits the raw body once and
 * completes. observeOn hands that body to the Android main thread, where onNext parses it and
 * branches on the server's "code" field. A network failure or a non-2xx reply only writes a log
 * entry, so the listener gets no call in those cases.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.HomeReserveStatusListener;
import com.talvotia.mtx.model.HomeReserveStatusModel;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class HomeReserveStatusModelImpl implements HomeReserveStatusModel {
    @Override
    public void getReserveStatus(Map<String, String> params, HomeReserveStatusListener listener) {
        // subscribeOn runs subscribe() on an RxJava io thread. observeOn(mainThread, false, 100)
        // delivers items on the main thread with a buffer of 100, and does not hold errors back
        // behind queued items.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The token goes into the query as-is, with no URL encoding. If params has no
                // "userToken" key, string concatenation writes the literal text "null" into the
                // query.
                String url =  "https://api.example/v1/client/repast/status?token="+params.get("userToken");
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // isSuccessful covers HTTP 200 to 299. A 404, for example, takes the else
                        // branch, which closes the response and logs.
                        if (response.isSuccessful()) {
                            // string() reads the whole body and can be read only once. A blank
                            // body is dropped without emitting, and the stream stays open with
                            // nothing delivered.
                            String finalBody = response.body().string();
                            if (StringUtils.isNotBlank(finalBody)) {
                                emitter.onNext(finalBody);
                                emitter.onComplete();
                            }
                        } else {
                            response.close();
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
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
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                // fastjson's getIntValue gives 0 when "code" is absent, so such a
                                // body takes the success branch. If "data" is also missing,
                                // getString then throws a NullPointerException, which the catch
                                // below absorbs.
                                int code = jsonObject.getIntValue("code");
                                if (code == 0) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    String serial = dataJson.getString("serial");
                                    String status = dataJson.getString("status");
                                    String latitude = dataJson.getString("latitude");
                                    String longitude = dataJson.getString("longitude");
                                    String expire = dataJson.getString("expire");
                                    listener.onReserveStatusSuccess(serial,status,latitude,longitude,expire);
                                } else if (code == 10000) {
                                    listener.onReserveStatusTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // A malformed body ends here with only a printed stack trace, and
                                // the listener receives no callback.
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
