/*
 * Submits a request to enter a store by POSTing a form built from params, and reports the outcome
 * to a HomeApplyShopListener. A successful non-blank reply flows through a one-shot Observable
 * onto the main thread. There onNext reads code and, on 0, passes the returned serial and expire
 * strings to onApplyShopSuccess. Transport failures and error statuses call onApplyShopError
 * straight from the OkHttp callback, without going through observeOn. Every non-zero response code
 * also ends in onApplyShopError; for code 10000 the token-error callback runs before it.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.HomeApplyShopListener;
import com.talvotia.mtx.model.HomeApplyShopModel;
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

/**申请进店
 */
public class HomeApplyShopModelImpl implements HomeApplyShopModel {

    /**
     * Each form field takes the same-named params entry, except token, which comes from
     * "userToken". longitude and latitude are passed through UIUtils.setLatLngDecimal first.
     */
    @Override
    public void getApplyShop(Map<String, String> params, HomeApplyShopListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("token", params.get("userToken"))
                        .add("storeID",params.get("storeID"))
                        .add("subscribePeople",params.get("subscribePeople"))
                        .add("subscribeTime",params.get("subscribeTime"))
                        .add("subscribeBalcony",params.get("subscribeBalcony"))
                        .add("dishName",params.get("dishName"))
                        .add("longitude", UIUtils.setLatLngDecimal(params.get("longitude")))
                        .add("latitude", UIUtils.setLatLngDecimal(params.get("latitude")));
                // The form is built inside subscribe, before the call. Any exception while
                // building it goes to the observer's empty onError rather than to the listener.
                OkhttpUtil.post("https://api.example/v1/client/repast/create", formBuilder, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        // Runs on whatever thread delivers the OkHttp callback, not the main
                        // thread, because this path bypasses the Observable.
                        listener.onApplyShopError();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            // A blank success body produces no callback at all, neither success
                            // nor error.
                            if (StringUtils.isNotBlank(result)) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }
                        } else {
                            // Called before the response is closed, on the OkHttp callback thread,
                            // like the failure path above.
                            listener.onApplyShopError();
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
                    public void onNext(String result) {
                        if(StringUtils.isNotBlank(result)){
                            try{
                                JSONObject jsonObject = JSONObject.parseObject(result);
                                // getIntValue yields 0 when code is missing, so such a reply is
                                // handled as success.
                                int code = jsonObject.getIntValue("code");
                                if(code == 0){
                                    // Success needs a data object. If it is missing, getString on
                                    // null throws and the catch prevents any callback.
                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    String serial = dataObj.getString("serial");
                                    String expire = dataObj.getString("expire");
                                    listener.onApplyShopSuccess(serial, expire);
                                }else if(code == 10000){//token过期
                                    // Code 10000 calls both callbacks, the token error first and
                                    // then the generic error, and then shows msg.
                                    listener.onApplyShopTokenError();
                                    listener.onApplyShopError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }else{
                                    listener.onApplyShopError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // Parse failures are printed only; unlike the other failure paths,
                                // onApplyShopError is not called here.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Only exceptions thrown inside subscribe, such as while building the form,
                    // arrive here, and they are ignored.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
