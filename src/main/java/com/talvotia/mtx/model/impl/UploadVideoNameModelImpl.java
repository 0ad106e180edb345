/*
 * Asks the server for one generated video file path and gives the first path to the listener. A
 * GET with the user's token and num=1 is built inside an RxJava Observable. The OkHttp callback
 * emits the raw body, and an Observer on the Android main thread parses the code and reads
 * data.path. Code 0 delivers the path, code 10000 signals a token error and toasts, and any other
 * code only toasts the server message.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.UploadVideoNameListener;
import com.talvotia.mtx.model.UploadVideoNameModel;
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
 * Requests a video object key from the server and passes it to the listener.
 */
public class UploadVideoNameModelImpl implements UploadVideoNameModel {
    @Override
    public void getUploadVideoName(Map<String,String> params, UploadVideoNameListener uploadVideoNameListener) {
        // Created and subscribed in one chain, so each call of getUploadVideoName sends exactly
        // one request.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //1.okhttp3实现网络请求处理
                String url = "https://api.shop.example/v1/client/video/gen/file" +
                        "?token=" + params.get("userToken") +
                        "&num=1";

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
                        // Non-2xx statuses go to the else branch even when they carry a JSON body.
                        if (response.isSuccessful()) {
                            //3.请求成功
                            String responseDataString = response.body().string();
                            // A blank body emits nothing, so the Observer's onNext never runs for
                            // it.
                            if (StringUtils.isNotBlank(responseDataString)) {
                                //3.1得到结果,rxjava发送给他的观察者辅助线程
                                emitter.onNext(responseDataString);
                                // One item, then completion; the stream carries only this reply.
                                emitter.onComplete();
                            }
                        } else {
                            //3.请求有响应但失败
                            response.close();
                            // The response is closed before logging because its body is never read
                            // on this path.
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(new Observer<String>() {
                    // The Disposable is not kept, so the subscription runs until onComplete.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String responseDataString) {
                        //4.逻辑层处理
                        if (StringUtils.isNotBlank(responseDataString)) {
                            try {
                                // parseObject throws for text that is not a JSON object, and the
                                // catch absorbs it.
                                JSONObject returnDataObject = JSON.parseObject(responseDataString);
                                // getIntValue returns 0 for a missing code, so such a reply takes
                                // the success branch.
                                int resultCode = returnDataObject.getIntValue("code");//获取返回结果
                                // In this branch a missing data object makes responseData null,
                                // and reading path from it throws into the catch.
                                if (resultCode == 0) {
                                    //4.1 成功过后业务处理
                                    JSONObject responseData = returnDataObject.getJSONObject("data");
                                    // A missing "path" key leaves this null, and the size call
                                    // then throws into the catch below.
                                    JSONArray jsonArray = responseData.getJSONArray("path");
                                    // Only the first path is used, whatever the array's size. An
                                    // empty array gives "" rather than null.
                                    String path = "";
                                    if(jsonArray.size()>0){
                                        // For a data.path of ["a.mp4","b.mp4"] this picks a.mp4; a
                                        // non-string entry comes back as its JSON text.
                                        path=jsonArray.getString(0);
                                    }
                                    // The listener runs on the main thread, as set by observeOn.
                                    uploadVideoNameListener.onUploadVideoNameSuccess(path);

                                } else if (resultCode == 10000) {
                                    // Code 10000 means the token was rejected. The callback runs
                                    // before the toast.
                                    uploadVideoNameListener.onUploadVideoNameTokenError();
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                } else {
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Only a stack trace is printed, and the listener learns nothing
                                // of the error.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Exceptions thrown inside subscribe() are routed here by Observable.create
                    // and go no further.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
