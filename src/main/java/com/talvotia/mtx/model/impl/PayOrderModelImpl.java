/*
 * Creates a payment for an order by posting form fields, then passes the channel-specific payment
 * content from the reply to a PayOrderListener. The form is built inside an RxJava Observable
 * subscribed on the io scheduler, the OkHttp callback pushes the body into the emitter, and the
 * observer parses it on the Android main thread. The payType sent in the request also decides
 * which part of the reply is read: "1" reads data.aliPay.content, "0" reads data.weChat.content
 * and "2" reads data.unionPay. Network failures and result codes other than 0 and 10000 call
 * onPayOrderError.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.PayOrderListener;
import com.talvotia.mtx.model.PayOrderModel;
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

public class PayOrderModelImpl implements PayOrderModel {


    @Override
    public void getPayOrder(Map<String, String> params, PayOrderListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("token", params.get("userToken"));
                formBody.add("orderID", params.get("orderID"));
                formBody.add("payCount", params.get("payCount"));
                formBody.add("payType", params.get("payType"));
                formBody.add("platform", "1");
                // billID "0" means the field is left out. A missing billID, payType or redID key
                // makes equals throw inside subscribe; Observable.create passes that to onError,
                // so the listener gets onPayOrderError.
                if (!params.get("billID").equals("0")) {
                    formBody.add("billID", params.get("billID"));
                }
                // bankType is only sent when payType is "2", the same value that later selects the
                // unionPay part of the reply.
                if (params.get("payType").equals("2")) {
                    formBody.add("bankType", params.get("bankType"));
                }
                // redID and amount are sent together or not at all. For example, billID "0",
                // payType "1" and redID "-1" give a form of just token, orderID, payCount, payType
                // and platform.
                if (!params.get("redID").equals("-1")) {
                    formBody.add("redID", params.get("redID"));
                    formBody.add("amount", params.get("amount"));
                }
                String addPayOrderUrl = "https://api.example/v1/client/pay/order";
                OkhttpUtil.post(addPayOrderUrl, formBody, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        // The error reaches onError below, which reports onPayOrderError.
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String addPayOrderJson = response.body().string();
                            if (StringUtils.isNotBlank(addPayOrderJson)) {
                                emitter.onNext(addPayOrderJson);
                                emitter.onComplete();
                            }
                        } else {
                            // A non-2xx status only logs and closes the response; no error is
                            // emitted, so the listener is not called.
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
                    public void onNext(String addPayOrderJson) {
                        if (StringUtils.isNotBlank(addPayOrderJson)) {
                            try {
                                JSONObject addPayOrderJsonObject = JSON.parseObject(addPayOrderJson);
                                int resultCode = addPayOrderJsonObject.getIntValue("code");
                                if (resultCode == 0) {
                                    JSONObject orderJsonObject = addPayOrderJsonObject.getJSONObject("data");
                                    // The channel comes from the request's payType, not from the
                                    // reply; a payType other than "0", "1" or "2" calls no
                                    // callback at all.
                                    String payOrderType = params.get("payType");
                                    if (payOrderType.equals("1")) {
                                        //支付宝支付返回的数据
                                        JSONObject aliPayJsonObject = orderJsonObject.getJSONObject("aliPay");
                                        String contentJson = aliPayJsonObject.getString("content");
                                        listener.onPayOrderSuccess(contentJson);
                                    } else if (payOrderType.equals("0")) {
                                        //微信支付返回的数据
                                        JSONObject weChatJsonObject = orderJsonObject.getJSONObject("weChat");
                                        String weChatJson = weChatJsonObject.getString("content");
                                        listener.onPayOrderSuccess(weChatJson);
                                    } else if (payOrderType.equals("2")) {
                                        //银联支付返回的数据
                                        String unionPayUrl = orderJsonObject.getString("unionPay");
                                        listener.onPayOrderSuccess(unionPayUrl);
                                    }
                                } else if (resultCode == 10000) {
                                    // The token-error callback runs before the toast with the
                                    // reply's msg.
                                    listener.onPayOrderTokenErrror();
                                    UIUtils.showToast(addPayOrderJsonObject.getString("msg"));
                                } else {
                                    // Any other code both reports an error and shows msg.
                                    listener.onPayOrderError();
                                    UIUtils.showToast(addPayOrderJsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Parsing exceptions, such as a missing aliPay object, are only
                                // printed; the listener is not called.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached by a network failure or by an exception thrown while building
                        // the form in subscribe.
                        listener.onPayOrderError();
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }
}
