/*
 * Posts a url string as the user's head image in a form request, then maps the JSON reply to
 * listener calls. The OkHttp callback emits the raw body into an RxJava Observable, and an
 * Observer on the Android main thread parses the code. A code of 0 calls the success callback, and
 * 10000 calls the token-error callback and then toasts the server msg. Any other code only toasts.
 * Failed requests and error statuses are only logged.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.UploadUserHeadListener;
import com.talvotia.mtx.model.UploadUserHeadModel;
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
 * Posts the uploaded avatar's url as the user's head and reports success or token failure to the listener on the main thread.
 */
public class UploadUserHeadModelImpl implements UploadUserHeadModel {

    @Override
    public void uploadUserHead(final Map<String, String> params, final UploadUserHeadListener listener) {
        ObservableOnSubscribe onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The form fields token and url are read from the params keys userToken and url.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("token", params.get("userToken"))
                        .add("url", params.get("url"));
                OkhttpUtil.post("https://api.example/v1/client/user/head/modify", formBuilder, new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // Logging is the only reaction; with no emitter event, the Observer and
                        // listener stay idle.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() consumes and closes the body.
                            String jsonStr = response.body().string();
                            if (StringUtils.isNotBlank(jsonStr)) {
                                emitter.onNext(jsonStr);
                                // Completing after the one item ends the stream; if the body is
                                // blank, neither call happens.
                                emitter.onComplete();
                            }
                        } else {
                            // Close comes before the log, so the unread response is released
                            // first.
                            response.close();
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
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
                        // An absent code reads as 0 via getIntValue, which routes to the success
                        // callback.
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            listener.onUploadUserHeadSuccess();
                        } else if (code == 10000) {
                            // The token-error callback runs before the toast.
                            listener.onUploadUserHeadTokenError();
                            UIUtils.showToast(jsonObject.getString("msg"));
                        } else {
                            UIUtils.showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Malformed JSON lands here, and no listener method is called.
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
        // The request starts on an io thread. observeOn brings onNext to the main thread,
        // buffering up to 100 items and not delaying errors.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(observer);
    }
}
