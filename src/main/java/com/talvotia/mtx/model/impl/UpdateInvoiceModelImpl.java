/*
 * Sends a form POST that changes an invoice's details and tells a listener whether the server
 * accepted it. The subscribe body starts an asynchronous OkHttp call. The callback emits the reply
 * body once on a 2xx non-blank response, and observeOn moves it to the Android main thread. There
 * the result code chooses between the success callback, the token-error callback with a toast, or
 * a toast alone. Network failures, error statuses and blank bodies are only logged or ignored, and
 * the listener is not told.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.UpdateInvoiceListener;
import com.talvotia.mtx.model.UpdateInvoiceModel;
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

public class UpdateInvoiceModelImpl implements UpdateInvoiceModel {
    @Override
    public void updateInvoice(Map<String, String> params, UpdateInvoiceListener updateInvoiceListener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //1.okhttp3实现网络请求处理
                String url = "https://api.shop.example/v1/client/bill/modify";

                // Eight form fields are filled from map keys of the same names, with the token
                // taken from userToken. The builder goes to OkhttpUtil.post together with the
                // callback.
                OkhttpUtil.post(url,
                        new FormBody.Builder()
                                .add("token", params.get("userToken"))
                                .add("title", params.get("title"))
                                .add("identifyNumber",params.get("identifyNumber"))
                                .add("address", params.get("address"))
                                .add("mobile", params.get("mobile"))
                                .add("bankName", params.get("bankName"))
                                .add("bankAccount", params.get("bankAccount"))
                                .add("billID", params.get("billID")),


                        new Callback() {
                            // Only logs; the emitter stays open, so nothing downstream runs.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //2.第一步:请求失败
                                UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    //3.请求成功
                                    String responseDataString = response.body().string();
                                    // A blank body emits nothing and the listener is not called.
                                    if (StringUtils.isNotBlank(responseDataString)) {
                                        //3.1得到结果,rxjava发送给他的观察者辅助线程
                                        emitter.onNext(responseDataString);
                                        emitter.onComplete();
                                    }
                                } else {
                                    //3.请求有响应但失败
                                    UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                                    // Closes the unread response to free the connection.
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
                    public void onNext(String responseDataString) {
                        //4.逻辑层处理
                        if (StringUtils.isNotBlank(responseDataString)) {
                            try {
                                // Malformed JSON throws and is caught below without reaching the
                                // listener.
                                JSONObject returnDataObject = JSON.parseObject(responseDataString);
                                int resultCode = returnDataObject.getIntValue("code");//获取返回结果
                                // Success carries no data: only the code is checked, and any
                                // "data" in the reply is ignored.
                                if (resultCode == 0) {
                                    //4.1 成功过后业务处理
                                    updateInvoiceListener.onUpdateInvoiceSuccess();

                                } else if (resultCode == 10000) {
                                    // The token-error callback runs before the server's msg is
                                    // shown.
                                    updateInvoiceListener.onUpdateInvoiceTokenError();
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                } else {
                                    // Other nonzero codes only show msg.
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Parse errors are printed and otherwise swallowed.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Empty, so errors reaching the observer are dropped.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
