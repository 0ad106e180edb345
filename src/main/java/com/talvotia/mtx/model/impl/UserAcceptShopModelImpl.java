/*
 * Posts an accept request for a serial at a store and hands the returned data to a
 * UserAcceptShopListener. The subscribe step builds a form from params and starts the request. The
 * OkHttp callback emits the raw body, which the Observer parses on the Android main thread. A code
 * of 0 passes the order, id and serial fields of data to onAcceptSuccess, 10000 calls
 * onAcceptTokenError and shows msg, and other codes only show msg.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.UserAcceptShopListener;
import com.talvotia.mtx.model.UserAcceptShopModel;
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

public class UserAcceptShopModelImpl implements UserAcceptShopModel {

    @Override
    public void getAcceptShop(final Map<String, String> params, final UserAcceptShopListener userAcceptShopListener) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                // userToken is sent under the form name token, while serial and storeID keep their
                // names. A null value from a missing key makes FormBody.Builder.add throw, and
                // that stream error reaches an empty onError.
                FormBody.Builder requestBody = new FormBody.Builder()
                        .add("token", params.get("userToken"))
                        .add("serial", params.get("serial"))
                        .add("storeID", params.get("storeID"));
                OkhttpUtil.post("https://api.example/v1/client/repast/accept", requestBody, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only a log entry is written here. Nothing is emitted, so the listener is
                        // not called when the request fails.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()) {
                            String result = response.body().string();
                            // A blank body is dropped without emitting, so the stream neither
                            // delivers nor completes.
                            if(StringUtils.isNotBlank(result)) {
                                e.onNext(result);
                                e.onComplete();
                            }
                        } else {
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
                        if(StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject responseData = JSON.parseObject(s);
                                // getIntValue returns 0 when code is missing, so such a body takes
                                // the success branch.
                                int code = responseData.getIntValue("code");
                                //判断返回结果
                                if(code == 0) {
                                    // If data is absent, getJSONObject gives null and the next
                                    // line throws. The catch below only prints it, so neither
                                    // listener method runs. The order field becomes the listener's
                                    // first argument, stored here as userName.
                                    JSONObject userinfoObj = responseData.getJSONObject("data");
                                    String userName = userinfoObj.getString("order");
                                    String acceptID = userinfoObj.getString("id");
                                    String serial = userinfoObj.getString("serial");
                                    userAcceptShopListener.onAcceptSuccess(userName, acceptID, serial);
                                } else if(code == 10000) {
                                    userAcceptShopListener.onAcceptTokenError();
                                    UIUtils.showToast(responseData.getString("msg"));
                                } else {
                                    UIUtils.showToast(responseData.getString("msg"));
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
