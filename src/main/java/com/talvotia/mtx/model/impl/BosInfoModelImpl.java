/*
 * Calls the bos/sts endpoint over GET with the user's token and hands four strings from the
 * reply's data object to a BosInfoListener. The HTTP exchange runs inside Observable.create on an
 * io thread, and a successful non-blank body is emitted once. That body is observed on the Android
 * main thread, where the JSON code field chooses one of three outcomes: the success callback, the
 * token-error callback plus a toast, or a toast alone.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.BosInfoListener;
import com.talvotia.mtx.model.BosInfoModel;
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
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Requests the BOS credentials and buckets and passes them on as (AK, SK, video bucket, image
 * bucket): the upload screen reads the 3rd as its bucket, the avatar screens the 4th.
 */
public class BosInfoModelImpl implements BosInfoModel {
    @Override
    public void getBosInfo(Map<String,String> params, BosInfoListener bosInfoListener) {
        // subscribe only starts the request; the value is pushed later from inside the OkHttp
        // callback, and anything this method throws goes to the empty onError below. userToken is
        // appended as is, so a missing entry becomes the text null.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //1.okhttp3实现网络请求处理
                String url = "https://api.example/v1/client/bos/sts" +
                        "?token=" + params.get("userToken");

                // Query values are appended unencoded, so they must already be URL-safe. On any
                // failure only a log line is written and the listener is not called.
                OkhttpUtil.get(url, new Callback() {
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
                            // string() has already read and closed the body; if it is blank
                            // nothing is emitted and the observer never runs.
                            if (StringUtils.isNotBlank(responseDataString)) {
                                //3.1得到结果,rxjava发送给他的观察者辅助线程
                                emitter.onNext(responseDataString);
                                emitter.onComplete();
                            }
                        } else {
                            //3.请求有响应但失败
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // On this branch the body is never read, so it is closed explicitly to
                            // free the response.
                            response.body().close();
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
                                JSONObject returnDataObject = JSON.parseObject(responseDataString);
                                // A missing code reads as 0 through getIntValue and is treated as
                                // success.
                                int resultCode = returnDataObject.getIntValue("code");//获取返回结果
                                if (resultCode == 0) {
                                    //4.1 成功过后业务处理
                                    JSONObject responseData = returnDataObject.getJSONObject("data");
                                    // E.g. data {accessKeyId:a, secretAccessKey:b, videoBucket:v,
                                    // imageBucket:i} gives (a, b, v, i). A missing field is passed
                                    // as null; a missing data object leaves responseData null, so
                                    // this call throws into the catch below.
                                    bosInfoListener.onBosInfoSuccess(responseData.getString("accessKeyId"),
                                            responseData.getString("secretAccessKey"),
                                            responseData.getString("videoBucket"),
                                            responseData.getString("imageBucket"));
                                } else if (resultCode == 10000) {
                                    // Code 10000 means the token was rejected. The callback runs
                                    // before the toast.
                                    bosInfoListener.onBosInfoTokenError();
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                } else {
                                    // Every other non-zero code only shows the server's msg; the
                                    // listener gets no call.
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // JSON that is malformed or not an object, or the null data case
                                // above, lands here and is only printed.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Only exceptions from subscribe arrive here, and they are ignored.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
