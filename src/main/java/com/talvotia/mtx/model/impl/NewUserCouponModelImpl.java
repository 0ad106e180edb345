/*
 * Requests the coupons offered to a new user and delivers them to a NewUserCouponListener.
 * getNewUserCoupon issues a GET carrying only the token and emits the response body through an
 * RxJava Observable started on an IO thread. The body is parsed on the Android main thread. With
 * code 0, each entry of the top-level data array becomes a CouponItem that combines the entry's
 * own fields with those of its nested red_envelop object. Code 10000 calls the token-error
 * callback and then toasts msg; other codes only toast.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.CouponItem;
import com.talvotia.mtx.listener.NewUserCouponListener;
import com.talvotia.mtx.model.NewUserCouponModel;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class NewUserCouponModelImpl implements NewUserCouponModel {
    @Override
    public void getNewUserCoupon(final Map<String, String> params, final NewUserCouponListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // The token is appended unencoded; without it the query ends in token=null.
                OkhttpUtil.get("https://api.example/v1/client/activity/red/new/user" + "?" +
                        "token=" + params.get("userToken"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged, and no listener method is called.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() consumes the body and closes it.
                            String utils = response.body().string();
                            if (StringUtils.isNotBlank(utils)) {
                                // One emission is followed by completion; a blank body emits
                                // nothing.
                                subscriber.onNext(utils);
                                subscriber.onComplete();
                            }
                        } else {
                            // Here the whole Response is closed rather than only its body, and
                            // closing the Response also closes the body.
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
                    public void onNext(String result) {
                        if (StringUtils.isNotBlank(result)){
                            try {
                                JSONObject jsonObject = JSON.parseObject(result);
                                // A missing code reads as 0 through getIntValue and takes the
                                // success branch.
                                int code = jsonObject.getIntValue("code");
                                if (0 == code){
                                    // Here data is itself the array, not an object wrapping one as
                                    // in the list models above.
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    List<CouponItem> list = new ArrayList<>();
                                    for (int i = 0; i < dataArray.size(); i++) {
                                        JSONObject dataObject = dataArray.getJSONObject(i);
                                        CouponItem couponItem = new CouponItem();
                                        // 优惠券信息
                                        couponItem.setId(dataObject.getString("id"));//优惠券id
                                        couponItem.setTypeID(dataObject.getString("typeID"));//类型id
                                        couponItem.setStatus(dataObject.getString("status"));//状态
                                        couponItem.setCuid(dataObject.getString("cuid"));//cuid
                                        // Dates and flags are kept as the raw strings from the
                                        // reply; nothing here parses or formats them.
                                        couponItem.setStartAt(dataObject.getString("startAt"));
                                        couponItem.setExpireAt(dataObject.getString("expireAt"));
                                        couponItem.setRemind(dataObject.getString("remind"));
                                        couponItem.setCreateAt(dataObject.getString("createAt"));
                                        couponItem.setUpdateAt(dataObject.getString("updateAt"));
                                        // 优惠券类型信息
                                        JSONObject typeObject = dataObject.getJSONObject("red_envelop");
                                        // red_envelop supplies the coupon type fields; an entry
                                        // without it leaves typeObject null, this call throws, and
                                        // the catch drops the whole list.
                                        couponItem.setTitle(typeObject.getString("title"));//标题
                                        couponItem.setType(typeObject.getString("type"));//类型
                                        couponItem.setMoney(typeObject.getString("money"));//门槛
                                        couponItem.setMoneyOff(typeObject.getString("moneyOff"));//减免
                                        couponItem.setDiscount(typeObject.getString("discount"));//折扣
                                        couponItem.setDiscountOff(typeObject.getString("discountOff"));
                                        list.add(couponItem);
                                    }
                                    // This is reached only if every entry parsed, and the list is
                                    // empty when data is an empty array.
                                    listener.onNewUserCouponSuccess(list);
                                }else if(10000 == code){
                                    // As in the invoice model, the token-error callback comes
                                    // before the toast.
                                    listener.onNewUserCouponTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }else{
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // The error is printed and swallowed, so no callback reaches the
                                // listener for a malformed reply.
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
