/*
 * Logs in with a WeChat open_id and wx_token posted as a form, through the same Observable
 * pipeline: the request runs on the io scheduler, the OkHttp callback emits the body, and the
 * observer parses it on the main thread. Code 0 passes data.token to onWxLoginSuccess. Code 10001
 * hands the same open_id and wx_token back through onWxLoginUnBindError and then shows the "msg"
 * toast. Other codes only toast; network failures, non-2xx replies, blank bodies and malformed
 * JSON never reach the listener.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.WxLoginListener;
import com.talvotia.mtx.model.WxLoginModel;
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

/**
 * 微信登录：已绑定手机号时返回 token；未绑定（code 10001）时交回 open_id 与 wx_token 去绑定。
 */
public class WxLoginModelImpl implements WxLoginModel {
    @Override
    public void getWxLogin(Map<String, String> params, WxLoginListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Only these two entries are sent. The same params map is read again in onNext for
                // code 10001, so the values handed back are whatever it holds at that moment.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("open_id", params.get("open_id"))
                        .add("wx_token", params.get("wx_token"));
                OkhttpUtil.post("https://api.example/v1/client/user/wx/login", formBuilder, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure is only logged; the emitter never emits or
                        // completes, so the observer sees nothing.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String finalBody = response.body().string();
                            if (StringUtils.isNotBlank(finalBody)) {
                                emitter.onNext(finalBody);
                                emitter.onComplete();
                            }
                        } else {
                            // The unread body is closed after logging; the success branch reads
                            // and closes it with string().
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
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                // A body without "code" gives 0 here and is treated as a success.
                                int code = jsonObject.getIntValue("code");
                                if (code == 0) {
                                    listener.onWxLoginSuccess(jsonObject.getJSONObject("data").getString("token"));
                                } else if (code == 10001) {
                                    // The listener is called before the toast here, the reverse of
                                    // the token-error order in the store search.
                                    listener.onWxLoginUnBindError(params.get("open_id"), params.get("wx_token"));
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Malformed JSON or a missing "data" object ends here; the
                                // listener gets no call.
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
