/*
 * Fetches the latest Android version record and hands it to the listener as an UpdateVersionItem.
 * The GET runs inside an RxJava Observable whose OkHttp callback emits the raw body once. An
 * Observer on the Android main thread parses that body and, on code 0, copies the data fields and
 * the updateMessage lines into the item. Code 10000 calls the token-error callback and toasts the
 * server message, and other codes only toast. Transport failures and non-2xx replies are just
 * logged.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.UpdateVersionItem;
import com.talvotia.mtx.listener.UpdateVersionListener;
import com.talvotia.mtx.model.UpdateVersionModel;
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

/**
 * Loads the latest version info and hands it to the listener on the main thread.
 */
public class UpdateVersionModelImpl implements UpdateVersionModel {

    @Override
    public void updateVirsion(final Map<String, String> params, final UpdateVersionListener listener) {
        ObservableOnSubscribe onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The token is concatenated into the query without encoding, and platform is fixed
                // to android.
                OkhttpUtil.get("https://api.example/v1/client/version/info"
                        + "?token=" + params.get("userToken")
                        + "&platform=android"
                        , new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // The emitter gets no event here, so the listener is not called after a
                        // failed request.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // Reading the body with string() also closes it.
                            String jsonStr = response.body().string();
                            if (StringUtils.isNotBlank(jsonStr)) {
                                // Emits the reply once and completes; a blank body emits nothing.
                                emitter.onNext(jsonStr);
                                emitter.onComplete();
                            }
                        } else {
                            // Logs and closes the unread response without touching the emitter.
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
                        }
                    }
                });
            }
        };
        Observable observable = Observable.create(onSubscribe);
        Observer observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String jsonStr) {
                if (StringUtils.isNotBlank(jsonStr)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonStr);
                        // A missing code reads as 0 through getIntValue and is handled as success.
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            // A missing data object leaves dataObj null, so the first getString
                            // throws into the catch and no callback runs.
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            UpdateVersionItem item = new UpdateVersionItem();
                            // getString turns non-string JSON values into text, so a numeric
                            // versionCode of 12 is stored as "12".
                            item.setVersionCode(dataObj.getString("versionCode"));
                            item.setVersionMinCode(dataObj.getString("versionMinCode"));
                            item.setUpdateTitle(dataObj.getString("updateTitle"));
                            item.setUpdateUrl(dataObj.getString("updateUrl"));
                            // If updateMessage is absent, msgArr is null and size() throws, so the
                            // whole item is dropped even though its other fields were already
                            // filled.
                            JSONArray msgArr = dataObj.getJSONArray("updateMessage");
                            List<String> msgList = new ArrayList<>();
                            // Lines keep the server's order; an empty array yields an empty list,
                            // not null.
                            for (int i = 0; i < msgArr.size(); i++) {
                                msgList.add(msgArr.getString(i));
                            }
                            item.setUpdateMessage(msgList);
                            listener.onUpdateVersionSuccess(item);
                        } else if (code == 10000) {
                            listener.onUpdateVersionTokenError();
                            UIUtils.showToast(jsonObject.getString("msg"));
                        } else {
                            UIUtils.showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Parse errors and missing fields end here, and the listener is not
                        // called.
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
        };
        // subscribeOn(io) sets where subscribe() starts the request. observeOn switches delivery
        // to the main thread with a buffer of 100 and does not delay errors.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(observer);
    }
}
