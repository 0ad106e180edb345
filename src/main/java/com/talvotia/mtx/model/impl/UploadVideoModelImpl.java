/*
 * Sends a video's upload details as a form POST and reports the server's answer to an
 * UploadVideoListener. The Observable's subscribe step builds the form from params and starts the
 * request. The OkHttp callback pushes the raw body into the emitter, and the Observer parses it on
 * the Android main thread. The JSON code field picks the path: 0 calls onUploadVideoSuccess, 10000
 * calls onUploadVideoTokenError and shows msg, and any other code only shows msg.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.UploadVideoListener;
import com.talvotia.mtx.model.UploadVideoModel;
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

public class UploadVideoModelImpl implements UploadVideoModel {

    @Override
    public void uploadVideo(final Map<String, String> params, final UploadVideoListener uploadVideoListener) {
        // subscribeOn(Schedulers.io()) runs this subscribe step on an IO thread. observeOn(main
        // thread, no delayed errors, buffer of 100) moves the emitted body to the Android main
        // thread, where the toasts and listener calls below run.
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                // Each value is read from params by its key, and the userToken entry is sent under
                // the form name token. FormBody.Builder.add rejects a null value, so a missing key
                // throws here. Observable.create routes that exception to onError, which does
                // nothing below.
                FormBody.Builder requestBody = new FormBody.Builder()
                        .add("token", params.get("userToken"))
                        .add("storeID", params.get("storeID"))
                        .add("desc", params.get("desc"))
                        .add("sourceKey", params.get("sourceKey"))
                        .add("hash", params.get("hash"))
                        .add("duration", params.get("duration"));
                // onFailure's IOException parameter is also named e, so inside it e is the
                // exception and this alias is how it reaches the emitter. A failed request
                // therefore ends the stream with an error, which the empty onError ignores.
                final ObservableEmitter<String> emitter = e;
                OkhttpUtil.post("https://api.example/v1/client/video/upload", requestBody, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()) {
                            // string() reads the whole body and closes it. A blank body emits
                            // nothing, so the stream never completes and the listener is not
                            // called.
                            String result = response.body().string();
                            if(StringUtils.isNotBlank(result)) {
                                e.onNext(result);
                                e.onComplete();
                            }
                        } else {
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
                        // getIntValue yields 0 when code is absent, so such a body takes the
                        // success branch. Parsing or listener exceptions are caught and only
                        // printed.
                        if(StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject responseData = JSON.parseObject(s);
                                int code = responseData.getIntValue("code");
                                //判断返回结果
                                if(code == 0) {
                                    uploadVideoListener.onUploadVideoSuccess();
                                } else if(code == 10000) {
                                    uploadVideoListener.onUploadVideoTokenError();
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
