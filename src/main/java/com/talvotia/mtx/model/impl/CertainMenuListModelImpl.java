/*
 * Submits a menu deal for an order, with an amount and a description, and reports the result to a
 * CertainMenuListListener. submitMenuList wraps an OkhttpUtil.post in an RxJava Observable started
 * on the io scheduler. The HTTP callback passes a non-blank successful body to the emitter. An
 * observer on the Android main thread reads the JSON code to choose success, token error or a
 * toast. The code uses nothing else from the reply, and no state survives between calls.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.CertainMenuListListener;
import com.talvotia.mtx.model.CertainMenuListModel;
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

public class CertainMenuListModelImpl implements CertainMenuListModel {
    /**
     * param needs userToken, orderID, menu, money and desc. menu and money are forwarded exactly
     * as the caller gives them, with no formatting here.
     */
    @Override
    public void submitMenuList(final Map<String, String> param, final CertainMenuListListener listener) {

        // subscribeOn(io) starts the request off the main thread. observeOn(mainThread, false,
        // 100) brings the reply back to the main thread with delayError off and a buffer size of
        // 100.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                OkhttpUtil.post("https://api.example/v1/client/order/menu/deal",
                        new FormBody.Builder()
                                .add("token", param.get("userToken"))
                                .add("orderID", param.get("orderID"))
                                .add("menu", param.get("menu"))
                                .add("money", param.get("money"))
                                .add("desc", param.get("desc"))
                        , new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure is only logged. The emitter gets no signal, so
                                // neither the observer nor the listener learns of it.
                                UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // A successful body is read once with string(). A blank body is
                                // ignored, and the call then ends silently.
                                if (response.isSuccessful()) {
                                    String protectedAppStr = response.body().string();
                                    if (StringUtils.isNotBlank(protectedAppStr)) {
                                        emitter.onNext(protectedAppStr);
                                        emitter.onComplete();
                                    }
                                } else {
                                    // A failed status closes the response and logs the error text;
                                    // nothing is emitted.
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
                            // Parse errors, such as a body that is not JSON, are caught and
                            // printed, and the listener is not called.
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                // code defaults to 0 when it is missing, which lands in the
                                // success branch.
                                int resultCode = jsonObject.getIntValue("code");

                                // Code 0 confirms the submission. For 10000 the token-error
                                // callback runs before the msg toast; other codes only toast msg.
                                if (resultCode == 0) {
                                    listener.onCertainMenuListSuccess();
                                } else if (resultCode == 10000) {
                                    listener.onCertainMenuListTokenError();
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
