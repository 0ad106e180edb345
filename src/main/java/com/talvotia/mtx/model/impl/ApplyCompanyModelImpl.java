/*
 * Sends a company application to the server and reports the result to an ApplyCompanyListener.
 * getApplyCompany wraps an OkhttpUtil.post call in an RxJava Observable. The HTTP callback pushes
 * the raw response body into the emitter. An observer on the Android main thread reads the JSON
 * code and chooses success, token-error or toast-only handling. No state is kept, so each call
 * starts its own request.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.ApplyCompanyListener;
import com.talvotia.mtx.model.ApplyCompanyModel;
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

public class ApplyCompanyModelImpl implements ApplyCompanyModel {
    /**
     * param must hold userToken, mobile, name and companyName; userToken goes out under the form
     * field token. The method returns at once, and the listener is called later on the main
     * thread.
     */
    @Override
    public void getApplyCompany(final Map<String, String> param, final ApplyCompanyListener listener) {

        // subscribeOn(io) runs subscribe, and so starts the request, on an io thread.
        // observeOn(mainThread, false, 100) moves onNext to the main thread with delayError off
        // and a buffer size of 100, so the listener and toasts can touch the UI.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                OkhttpUtil.post("https://api.example/v1/client/company/apply",
                        new FormBody.Builder()
                                .add("token", param.get("userToken"))
                                .add("mobile", param.get("mobile"))
                                .add("name", param.get("name"))
                                .add("companyName", param.get("companyName"))
                        , new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A transport failure is only logged. The emitter is never
                                // signalled, so neither the observer nor the listener hears of
                                // this call.
                                UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // Only a successful status has its body read, and string()
                                // consumes all of it. A blank body emits nothing, so the call ends
                                // with no listener callback.
                                if (response.isSuccessful()) {
                                    String protectedAppStr = response.body().string();
                                    if (StringUtils.isNotBlank(protectedAppStr)) {
                                        emitter.onNext(protectedAppStr);
                                        emitter.onComplete();
                                    }
                                } else {
                                    // A failed status closes the response before logging, and no
                                    // event reaches the observer.
                                    response.close();
                                    UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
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
                            // A body that is not a JSON object makes parseObject throw; the catch
                            // prints the error and no listener method runs.
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                // getIntValue gives 0 when code is absent, so a reply without a
                                // code field counts as success.
                                int resultCode = jsonObject.getIntValue("code");

                                // Code 0 means success. For 10000 the token-error callback runs
                                // first and the server msg is then toasted; any other code only
                                // shows msg.
                                if (resultCode == 0) {
                                    listener.onApplyCompanySuccess();
                                } else if (resultCode == 10000) {
                                    listener.onApplyCompanyTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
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
