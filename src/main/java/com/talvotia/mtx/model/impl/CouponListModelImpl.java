/*
 * Fetches the current user's valid coupons with a token-only GET and turns the JSON reply into
 * CouponItem objects for a CouponListListener. The OkHttp callback feeds a one-shot RxJava
 * Observable. A non-blank successful body is emitted once, and observeOn moves it to the Android
 * main thread. There onNext parses it and picks a listener callback from the response code.
 * Transport failures and HTTP error statuses end the stream with an error; the observer receives
 * that error but does not pass it on.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.CouponItem;
import com.talvotia.mtx.listener.CouponListListener;
import com.talvotia.mtx.model.CouponListModel;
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

/** 优惠券列表
 */
public class CouponListModelImpl implements CouponListModel {

    /**
     * Returns at once; the listener is called later, at most once, and only from onNext. Only the
     * "userToken" entry of params is read, and a null value is appended as the text null.
     */
    @Override
    public void getCouponList(Map<String, String> params, CouponListListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // subscribeOn(Schedulers.io()) runs this subscribe body on an IO thread, and the
                // callbacks below may arrive on another thread. Results reach the listener only
                // through the emitter, so observeOn can move them to the main thread first.
                OkhttpUtil.get("https://api.example/v1/client/activity/red/valid/list" + "?" + "token=" + params.get("userToken"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure is logged and ends the stream with an error; the
                        // listener is never called.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, so this branch needs no
                            // explicit close. A blank body emits nothing and does not complete the
                            // stream, so no listener method runs.
                            String result = response.body().string();
                            if (StringUtils.isNotBlank(result)) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }
                        }else {
                            // A non-2xx status is logged, the response is closed unread, and the
                            // stream ends with an error carrying the status, e.g. "HTTP 500".
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
                            emitter.onError(new IOException("HTTP " + response.code()));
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
                        // Runs on the main thread. fastjson's getIntValue gives 0 when "code" is
                        // missing, so such a body takes the success branch.
                        if(StringUtils.isNotBlank(result)){
                            try{
                                JSONObject jsonObject = JSON.parseObject(result);
                                int code = jsonObject.getIntValue("code");
                                if(code == 0){
                                    // If "data" is absent, getJSONArray returns null and size()
                                    // throws. Processing then jumps to the catch below, and no
                                    // listener method is called.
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
                                        // Every item needs a nested red_envelop object. If one
                                        // item lacks it, getString on null throws and the catch
                                        // below is reached, so the whole list is discarded, not
                                        // just that item.
                                        JSONObject red = obj.getJSONObject("red_envelop");
                                        item.setTitle(red.getString("title"));
                                        item.setType(red.getString("type"));
                                        item.setMoney(red.getString("money"));
                                        item.setMoneyOff(red.getString("moneyOff"));
                                        item.setDiscount(red.getString("discount"));
                                        item.setDiscountOff(red.getString("discountOff"));
                                        mList.add(item);
                                    }
                                    // Called once with every parsed item; an empty data array
                                    // gives an empty list.
                                    listener.onCouponListSuccess(mList);
                                }else if(code == 10000){//token过期
                                    listener.onCouponListTokenError();
                                    // The server's msg is shown after the token callback and is
                                    // passed as is, null if absent.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }else{
                                    // Any other non-zero code only shows msg; the listener is not
                                    // called.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // Parse errors, including a body that is not a JSON object, are
                                // printed and not reported to the listener.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Receives the IOException from onFailure or the HTTP-status error above and
                    // takes no action.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
