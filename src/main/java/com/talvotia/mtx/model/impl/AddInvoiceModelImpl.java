/*
 * Submits invoice details as a form POST and reports the outcome to an AddInvoiceListener, with no
 * payload. An RxJava Observable performs the OkHttp call on the io scheduler and hands the raw
 * JSON body to an Observer on the main thread. That Observer reads only the code and msg fields.
 * Each addInvoice call creates its own Observable and Observer.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.AddInvoiceListener;
import com.talvotia.mtx.model.AddInvoiceModel;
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

public class AddInvoiceModelImpl implements AddInvoiceModel {

    @Override
    public void addInvoice(final Map<String, String> params, final AddInvoiceListener listener) {
        ObservableOnSubscribe onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Eight form fields are sent; token comes from the map key userToken and the rest
                // reuse their own key names.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("token", params.get("userToken"))
                        .add("title", params.get("title"))
                        .add("identifyNumber", params.get("identifyNumber"))
                        .add("address", params.get("address"))
                        .add("mobile", params.get("mobile"))
                        .add("bankName", params.get("bankName"))
                        .add("bankAccount", params.get("bankAccount"))
                        .add("type", params.get("type"));
                OkhttpUtil.post("https://api.example/v1/client/bill/create", formBuilder, new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // A network failure is only logged: the emitter gets no signal, so the
                        // observer and listener hear nothing.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            // A blank body on a successful status emits nothing, leaving the
                            // listener uncalled.
                            if (StringUtils.isNotBlank(jsonStr)) {
                                emitter.onNext(jsonStr);
                                emitter.onComplete();
                            }
                        } else {
                            // A non-2xx status is logged and the response is closed without
                            // emitting, so again no callback follows.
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
                        // A missing code reads as 0 through getIntValue and counts as success.
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            listener.onAddInvoiceSuccess();
                        } else if (code == 10000) {
                            // For code 10000 the token-error callback fires before the msg toast;
                            // any other nonzero code, such as 1, only toasts msg.
                            listener.onAddInvoiceTokenError();
                            UIUtils.showToast(jsonObject.getString("msg"));
                        } else {
                            UIUtils.showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // JSON parse errors are swallowed after printing, so the listener is not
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
        // Subscribing starts the request at once; observer callbacks run on the Android main
        // thread with a buffer of 100, and errors may cut ahead of queued values.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(observer);
    }
}
