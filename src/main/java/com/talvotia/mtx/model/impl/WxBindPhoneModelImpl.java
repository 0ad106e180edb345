/*
 * Binds a phone number to a WeChat account by posting the phone number, verification code, open_id
 * and wx_token as a form, and hands the returned token to the listener on the main thread. The
 * request runs inside an RxJava Observable subscribed on the io scheduler, and the OkHttp callback
 * pushes the raw body into the emitter; the observer then reads the JSON "code". Code 0 calls
 * onWxBindPhoneSuccess; any other code only shows the server's "msg" as a toast. Network failures,
 * non-2xx replies, blank bodies and unparsable JSON are only logged or printed, so the listener
 * gets no call then.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.WxBindPhoneListener;
import com.talvotia.mtx.model.WxBindPhoneModel;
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
 * 微信账号绑定手机号，成功时返回 token。
 */
public class WxBindPhoneModelImpl implements WxBindPhoneModel {
    @Override
    public void getWxBindPhone(Map<String, String> params, WxBindPhoneListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The four values are read from params when subscribe runs on the io thread, not
                // when getWxBindPhone is entered.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("phoneNumber", params.get("phoneNumber"))
                        .add("code", params.get("code"))
                        .add("open_id", params.get("open_id"))
                        .add("wx_token", params.get("wx_token"));
                // post only enqueues the call, so subscribe returns at once; the emitter stays
                // open until onResponse runs later on an OkHttp thread.
                OkhttpUtil.post("https://api.example/v1/client/user/wx/bind", formBuilder, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a 2xx with a non-blank body is emitted; onNext followed by
                        // onComplete ends the stream after that one value.
                        if (response.isSuccessful()) {
                            String finalBody = response.body().string();
                            if (StringUtils.isNotBlank(finalBody)) {
                                emitter.onNext(finalBody);
                                emitter.onComplete();
                            }
                        } else {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The body is never read on this branch, so it is closed here; on the
                            // success branch string() reads and closes it.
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
                        // Repeats the blank check from onResponse, so an empty string never
                        // reaches the parser.
                        if (StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                // getIntValue yields 0 for a missing "code", so such a body takes
                                // the success branch.
                                int code = jsonObject.getIntValue("code");
                                if (code == 0) {
                                    // A missing "data" object throws and lands in the catch below;
                                    // a missing "token" inside it passes null to the listener.
                                    listener.onWxBindPhoneSuccess(jsonObject.getJSONObject("data").getString("token"));
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Any parse or lookup failure is printed and dropped; no listener
                                // method is called.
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
