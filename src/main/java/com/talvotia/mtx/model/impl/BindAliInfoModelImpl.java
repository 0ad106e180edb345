/*
 * Binds a name and account to the user on the server and returns the bound details to a
 * BindAliInfoListener. getBindAliInfo posts a form through OkhttpUtil inside an RxJava Observable
 * subscribed on the io scheduler. The HTTP callback forwards either the raw body or an IOException
 * to the emitter. An observer on the main thread parses the JSON; on code 0 it copies the data
 * object into a ThirdLoginInfoItem for the listener. Each call is independent and keeps no state.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.ThirdLoginInfoItem;
import com.talvotia.mtx.listener.BindAliInfoListener;
import com.talvotia.mtx.model.BindAliInfoModel;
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
import okhttp3.FormBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class BindAliInfoModelImpl implements BindAliInfoModel {
    /**
     * param needs userToken, name and account; userToken is sent under the form field token.
     */
    @Override
    public void getBindAliInfo(final Map<String, String> param, final BindAliInfoListener listener) {

        // The request starts on an io thread, while observeOn delivers the parsed reply on the
        // main thread with delayError off and a buffer size of 100.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                OkhttpUtil.post("https://api.example/v1/client/user/ali/bind",
                        new FormBody.Builder()
                                .add("token", param.get("userToken"))
                                .add("name", param.get("name"))
                                .add("account", param.get("account"))
                        , new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Unlike a failed status, a transport failure reaches
                                // emitter.onError. The observer's onError is empty, so the stream
                                // ends without reaching the listener.
                                UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                                emitter.onError(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // Only a successful status has its body read in full. A blank body
                                // emits nothing and never completes the stream.
                                if (response.isSuccessful()) {
                                    String protectedAppStr = response.body().string();
                                    if (StringUtils.isNotBlank(protectedAppStr)) {
                                        emitter.onNext(protectedAppStr);
                                        emitter.onComplete();
                                    }
                                } else {
                                    // A non-2xx reply is logged and closed, and no event is
                                    // emitted.
                                    UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                                    response.close();
                                }
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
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
                                // A missing code reads as 0 here, so such a reply is handled as a
                                // successful bind.
                                int resultCode = jsonObject.getIntValue("code");

                                if (resultCode == 0) {
                                    // The data object must be present. If it is absent, getString
                                    // on null throws, the catch prints it, and no callback fires.
                                    JSONObject infoObj = jsonObject.getJSONObject("data");
                                    ThirdLoginInfoItem item = new ThirdLoginInfoItem();
                                    // The server's name field fills real_name, and account is
                                    // copied as it is.
                                    item.setReal_name(infoObj.getString("name"));
                                    item.setAccount(infoObj.getString("account"));
                                    listener.onBindAliInfoSuccess(item);
                                } else if (resultCode == 10000) {
                                    // For 10000 the msg toast is shown before
                                    // onBindAliInfoTokenError; other non-zero codes only show msg.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                    listener.onBindAliInfoTokenError();
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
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
