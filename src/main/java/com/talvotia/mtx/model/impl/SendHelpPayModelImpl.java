/*
 * Submits a pay-on-behalf request for an order's bill and reports the outcome to a
 * SendHelpPayListener. sendHelpPay posts the token, order, phone, bill and count values as a form
 * from inside an Observable. A non-blank reply body goes to an Observer on the Android main
 * thread. There the response code selects the success callback, a token error plus toast, or a
 * toast alone. A transport failure is logged and also ends the stream with onError, which the
 * Observer ignores, so the listener is not called then either.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.SendHelpPayListener;
import com.talvotia.mtx.model.SendHelpPayModel;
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

public class SendHelpPayModelImpl implements SendHelpPayModel
{
    /**
     *
     * @param params 参数
     * @param listener
     */
    @Override
    public void sendHelpPay(final Map<String, String> params, final SendHelpPayListener listener)
    {
        // subscribeOn(io) runs the form building and the OkhttpUtil call off the calling thread.
        // observeOn(mainThread, false, 100) delivers results to onNext on the UI thread.
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                FormBody.Builder builder = new FormBody.Builder();
                // userToken is sent under the form name token; orderID, phone, billID and payCount
                // keep their names.
                builder.add("token",params.get("userToken"));
                builder.add("orderID",params.get("orderID"));
                builder.add("phone",params.get("phone"));
                builder.add("billID",params.get("billID"));
                builder.add("payCount",params.get("payCount"));
                OkhttpUtil.post("https://api.example/v1/client/order/replace", builder, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                        // Terminates the stream with the IO error; the empty onError below
                        // receives it and does nothing more.
                        emitter.onError(e);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // Non-2xx statuses are logged and emit nothing; a blank 2xx body also
                        // emits nothing and leaves the stream open.
                        if(response.isSuccessful())
                        {
                            // string() reads the whole body and closes it.
                            String responseUserMsg = response.body().string();
                            if(StringUtils.isNotBlank(responseUserMsg))
                            {
                                emitter.onNext(responseUserMsg);
                                emitter.onComplete();
                            }
                        }
                        else
                        {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),false,100)
                .subscribe(new Observer<String>()
                {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(String s)
                    {
                        if(StringUtils.isNotBlank(s))
                        {
                            try
                            {
                                JSONObject responseObj = JSON.parseObject(s);

                                // fastjson returns 0 for a missing code, so a reply without code
                                // reports success.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    //代付成功
                                    listener.onSendHelpPaySuccess();
                                }
                                else if(code==10000)
                                {
                                    // The listener is told about the token error first, then the
                                    // server's msg is shown.
                                    listener.onSendHelpPayTokenError();
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                                else
                                {
                                    // Other codes only show msg; no listener callback.
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Malformed JSON is printed and swallowed, and the listener is not
                                // called.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
