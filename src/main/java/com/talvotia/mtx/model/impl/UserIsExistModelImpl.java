/*
 * Checks whether a phone number is already registered and passes the data.isExist value, as a
 * string, to the listener. The request is a GET carrying the user's token and the phone. An RxJava
 * Observable wraps the OkHttp callback, which emits the raw body once, and an Observer on the
 * Android main thread parses it. A nonzero code only toasts the server message.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.UserIsExistListener;
import com.talvotia.mtx.model.UserIsExistModel;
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
 * 按手机号查询用户是否已注册，结果 "true"/"false" 交给监听（监听没有 token 失效回调）
 */
public class UserIsExistModelImpl implements UserIsExistModel
{
    @Override
    public void userIsExist(final Map<String, String> params, final UserIsExistListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                // userToken and phone are concatenated as given, with no URL encoding; a null
                // entry becomes the text null.
                String url = "https://api.example/v1/client/user/exist?token=" + params.get("userToken") + "&phone=" + params.get("phone");
                OkhttpUtil.get(url, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Failure is only logged; the emitter stays silent, so the listener gets
                        // no answer.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if(response.isSuccessful())
                        {
                            // string() reads the body fully and closes it.
                            String responseUserMsg = response.body().string();
                            if(StringUtils.isNotBlank(responseUserMsg))
                            {
                                // The one reply is emitted and the stream completed; blank bodies
                                // emit nothing.
                                emitter.onNext(responseUserMsg);
                                emitter.onComplete();
                            }
                        }
                        else
                        {
                            // The unread response is closed to release it before logging.
                            response.close();
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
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

                                // A reply without code reads as 0 here and is treated as success.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    // If data is missing, the next line throws on null and the
                                    // catch swallows it.
                                    JSONObject data = responseObj.getJSONObject("data");
                                    // getString renders a JSON boolean true as the string true, so
                                    // the listener gets text whatever the JSON type.
                                    listener.onUserIsExistSuccess(data.getString("isExist"));
                                }
                                else
                                {
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Any parse or field error ends here without a listener call.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Exceptions thrown inside subscribe() are routed here by Observable.create
                    // and stop here.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
