/*
 * Submits a withdrawal request and reports the outcome to a PickupMoneyListener. pickupMoney
 * builds a form from the caller's map and posts it through OkhttpUtil inside an Observable. The
 * raw body string then goes to an Observer on the Android main thread, where the code field of the
 * JSON reply picks a listener callback or a toast. Network failures and non-2xx statuses only
 * write a log entry and emit nothing, so the listener is not called in those cases.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.PickupMoneyListener;
import com.talvotia.mtx.model.PickupMoneyModel;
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

public class PickupMoneyModelImpl implements PickupMoneyModel
{
    /**
     * 提现操作
     * @param params 参数
     * @param listener
     */
    @Override
    public void pickupMoney(final Map<String, String> params, final PickupMoneyListener listener)
    {
        // Nothing runs until the subscribe call that ends this chain. subscribeOn(Schedulers.io())
        // moves form building and the OkhttpUtil call off the calling thread.
        // observeOn(mainThread, false, 100) delivers the body to onNext on the main thread, so
        // toasts and listener calls run on the UI thread.
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                FormBody.Builder builder = new FormBody.Builder();
                // The caller's userToken key is sent under the form name token; money and type
                // keep their names.
                builder.add("token",params.get("userToken"));
                builder.add("money",params.get("money"));
                builder.add("type",params.get("type"));
                OkhttpUtil.post("https://api.example/v1/client/distribution/withdraw", builder, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Only a log entry is written and nothing is emitted, so the Observer
                        // below sees no event for a failed call.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // Only a 2xx status with a non-blank body emits; a blank body emits
                        // nothing and leaves the stream open.
                        if(response.isSuccessful())
                        {
                            // string() reads the whole body and closes it, which is why only the
                            // error branch calls close.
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
                                // fastjson's getIntValue returns 0 when code is absent, so such a
                                // reply takes the success branch, and a missing data object then
                                // throws into the catch below.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    JSONObject dataObj = responseObj.getJSONObject("data");
                                    String pickUpMoney = dataObj.getString("money");
                                    // The time field is passed as the second argument, the
                                    // withdrawal id; both values are passed on as strings without
                                    // parsing.
                                    String tixianId = dataObj.getString("time");
                                    listener.onPickupMoneySuccess(pickUpMoney,tixianId);
                                }
                                else if(code==10000)
                                {
                                    // For 10000 the server's msg is shown first, then the listener
                                    // is told about the token error.
                                    UIUtils.showToast(responseObj.getString("msg"));
                                    listener.onPickupMoneyTokenError();
                                }
                                else if(code==27403)
                                {
                                    // 27403 has its own callback and shows no message.
                                    listener.onPickUpMoneyExistError();
                                }
                                else
                                {
                                    // Any other code only shows msg; the listener is not called.
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Parse errors, including a null object from a missing key, are
                                // printed and swallowed, so the listener is not called.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Empty, so an exception thrown inside subscribe, which Observable.create
                    // turns into onError, ends the request without any report.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
