/*
 * Fetches the current user's details with a GET carrying the token and delivers them to a
 * UserInfoListener as a UserInfoItem. The request starts from the Observable's subscribe step on
 * an IO scheduler. The OkHttp callback emits the raw body, and the Observer parses it on the
 * Android main thread. A code of 0 fills a UserInfoItem from data and calls onSuccess, 10000 calls
 * onTokenError and shows msg, and other codes only show msg.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.UserInfoItem;
import com.talvotia.mtx.listener.UserInfoListener;
import com.talvotia.mtx.model.UserInfoModel;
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
 * 用户info
 */
public class UserinfoModelImpl implements UserInfoModel{

    @Override
    public void getUserInfo(final Map<String, String> params, final UserInfoListener userInfoListener) {
        // subscribeOn puts this subscribe step on Schedulers.io(). observeOn, with delayError
        // false and a buffer of 100, moves onNext to the Android main thread so the toast and
        // listener run there.
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                // The token is appended to the query as is. A missing userToken becomes the text
                // null through string concatenation, giving a URL ending in detail?token=null.
                OkhttpUtil.get("https://api.example/v1/client/user/detail?token=" + params.get("userToken"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No error is emitted here, so a failed request ends with just this log
                        // entry and no listener call.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()) {
                            // string() consumes and closes the body. A blank body is not emitted,
                            // which leaves the listener uncalled.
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
                        // getIntValue yields 0 for a missing code, so a body without one is
                        // handled as a success.
                        if(StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject responseData = JSON.parseObject(s);
                                int code = responseData.getIntValue("code");
                                //判断返回结果
                                if(code == 0) {
                                    // Every field is copied as a string, including the flags
                                    // isCompanyUser, isCompanyLeader and isPromoter, and the user
                                    // id comes from the cuid key. A missing data object makes
                                    // getJSONObject return null. The first setter then throws into
                                    // the catch, which only prints the trace.
                                    UserInfoItem userinfo = new UserInfoItem();
                                    JSONObject userinfoObj = responseData.getJSONObject("data");

                                    userinfo.setUserName(userinfoObj.getString("userName"));
                                    userinfo.setMobile(userinfoObj.getString("mobile"));
                                    userinfo.setIsCompanyUser(userinfoObj.getString("isCompanyUser"));
                                    userinfo.setIsCompanyLeader(userinfoObj.getString("isCompanyLeader"));
                                    userinfo.setHead(userinfoObj.getString("head"));
                                    userinfo.setPic_id(userinfoObj.getString("pic_id"));
                                    userinfo.setUserId(userinfoObj.getString("cuid"));
                                    userinfo.setIsPromoter(userinfoObj.getString("isPromoter"));
                                    userInfoListener.onSuccess(userinfo);
                                } else if(code == 10000) {
                                    userInfoListener.onTokenError();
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
