/*
 * Requests the daily coupon grant for the current user with a token-only GET and converts the
 * reply into CouponItem objects for an EveryDayCouponListener. The response body travels from the
 * OkHttp callback through a one-shot Observable. observeOn moves it to the main thread, and onNext
 * parses it there. The response code then selects success, token-error or a toast. Items are
 * mapped field by field from the same shape as the coupon list reply, including the nested
 * red_envelop object. Transport failures and error statuses are only logged and never reach the
 * listener.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.CouponItem;
import com.talvotia.mtx.listener.EveryDayCouponListener;
import com.talvotia.mtx.model.EveryDayCouponModel;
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

/**每日领取
 */
public class EveryDayCouponModelImpl implements EveryDayCouponModel {

    /**
     * Only "userToken" is read from params. Returns immediately; any listener call happens later
     * on the main thread.
     */
    @Override
    public void getEveryDayCoupon(Map<String, String> params, EveryDayCouponListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                OkhttpUtil.get("https://api.example/v1/client/activity/red/everyday" + "?" + "token=" + params.get("userToken"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No emitter call follows, so the stream stays open with no value and the
                        // listener is not told of the failure.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() consumes and closes the body. A blank one leaves the stream
                            // without any event.
                            String result = response.body().string();
                            if (StringUtils.isNotBlank(result)) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }
                        }else {
                            // An error status is closed and logged only; the stream is neither
                            // given a value nor ended.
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
                        if(StringUtils.isNotBlank(result)){
                            try{
                                JSONObject jsonObject = JSON.parseObject(result);
                                // getIntValue returns 0 for a missing code, so a reply without one
                                // is treated as success.
                                int code = jsonObject.getIntValue("code");
                                if(code == 0){
                                    // If "data" is absent, getJSONArray returns null and size()
                                    // throws. The catch below then ends processing without a
                                    // callback.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    List<CouponItem>mList = new ArrayList<>();
                                    for(int i = 0; i<jsonArray.size(); i++){
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        CouponItem item = new CouponItem();
                                        item.setId(obj.getString("id"));
                                        item.setTypeID(obj.getString("typeID"));
                                        item.setStatus(obj.getString("status"));
                                        item.setCuid(obj.getString("cuid"));
                                        item.setStartAt(obj.getString("startAt"));
                                        item.setExpireAt(obj.getString("expireAt"));
                                        item.setRemind(obj.getString("remind"));
                                        item.setCreateAt(obj.getString("createAt"));
                                        item.setUpdateAt(obj.getString("updateAt"));
                                        // A missing red_envelop on any item makes the following
                                        // getString throw. The catch then discards the whole list,
                                        // and no success callback runs.
                                        JSONObject red = obj.getJSONObject("red_envelop");
                                        item.setTitle(red.getString("title"));
                                        item.setType(red.getString("type"));
                                        item.setMoney(red.getString("money"));
                                        item.setMoneyOff(red.getString("moneyOff"));
                                        item.setDiscount(red.getString("discount"));
                                        item.setDiscountOff(red.getString("discountOff"));
                                        mList.add(item);
                                    }
                                    // Reached only after every item has been parsed; an empty
                                    // array gives an empty list.
                                    listener.onEveryDayCouponSuccess(mList);
                                }else if(code == 10000){//token过期
                                    // The token callback runs before the server's msg is shown.
                                    listener.onEveryDayCouponTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }else{
                                    // Other non-zero codes only show msg; the listener is not
                                    // called.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // Parse failures are printed only.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Nothing in this file errors the emitter, so this only sees exceptions thrown
                    // inside subscribe, and it ignores them.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
