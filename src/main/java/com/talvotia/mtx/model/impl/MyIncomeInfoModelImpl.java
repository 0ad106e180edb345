/*
 * Loads the user's income summary from the server and passes it to a MyIncomeInfoListener as one
 * MyIncomeInfoItem. getIncomeInfo sends a GET carrying only the token from params and emits the
 * raw response body through an RxJava Observable started on an IO thread. The body is parsed on
 * the Android main thread. Code 0 copies five string fields from data into the item, code 10000
 * shows the msg toast and then calls the token-error callback, and other codes only show the
 * toast.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.MyIncomeInfoItem;
import com.talvotia.mtx.listener.MyIncomeInfoListener;
import com.talvotia.mtx.model.MyIncomeInfoModel;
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

public class MyIncomeInfoModelImpl implements MyIncomeInfoModel {
    @Override
    public void getIncomeInfo(final Map<String, String> params, final MyIncomeInfoListener myIncomeInfoListener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // Only userToken is read from params; it is appended unencoded, and a missing
                // token becomes the text null.
                OkhttpUtil.get("https://api.example/v1/client/distribution/info" + "?token=" + params.get("userToken"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure is only logged; the listener hears nothing.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // Reading with string() consumes the body and closes it.
                            String resultInfo = response.body().string();
                            if (StringUtils.isNotBlank(resultInfo)) {
                                // One value is emitted, then completion; a blank body emits
                                // nothing, leaving the stream open and the listener uncalled.
                                subscriber.onNext(resultInfo);
                                subscriber.onComplete();
                            }
                        } else {
                            // 回调服务器接口异常
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The unread body is closed after logging so the connection is
                            // released.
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
                    public void onNext(String result) {
                        if (StringUtils.isNotBlank(result)){
                            try {
                                JSONObject resultJsonObject = JSON.parseObject(result);
                                // A reply with no code field reads as 0 through getIntValue and is
                                // treated as success.
                                int code = resultJsonObject.getIntValue("code");
                                if (0 == code) {
                                    //获取收益信息成功

                                    JSONObject dataObject = resultJsonObject.getJSONObject("data");
                                    // Each value is kept as the raw string from data, since
                                    // getString turns numbers into text; a missing key leaves null
                                    // in the item rather than raising an error.
                                    String totalMoney = dataObject.getString("totalMoney");//总收益
                                    String registerMoney = dataObject.getString("registerMoney");//注册收益
                                    String registerPeople = dataObject.getString("registerPeople");//注册人数
                                    String historyMoney = dataObject.getString("historyMoney");//历史收益
                                    String withdraw = dataObject.getString("withdraw");//可提现金额

                                    MyIncomeInfoItem incomeInfoItem = new MyIncomeInfoItem();
                                    incomeInfoItem.setTotalMoney(totalMoney);
                                    incomeInfoItem.setRegisterMoney(registerMoney);
                                    incomeInfoItem.setRegisterPeople(registerPeople);
                                    incomeInfoItem.setHistoryMoney(historyMoney);
                                    incomeInfoItem.setWithdraw(withdraw);

                                    myIncomeInfoListener.onMyIncomeInfoSuccess(incomeInfoItem);
                                }else if(10000 == code){
                                    // Unlike the invoice model above, the toast comes first here
                                    // and the token-error callback second.
                                    UIUtils.showToast(resultJsonObject.getString("msg"));
                                    myIncomeInfoListener.onMyIncomeInfoTokenError();
                                } else {
                                    UIUtils.showToast(resultJsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // A missing data object throws when it is read and ends up here,
                                // so the success callback is skipped.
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
