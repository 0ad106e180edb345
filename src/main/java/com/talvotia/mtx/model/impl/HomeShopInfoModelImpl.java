/*
 * Loads the detail record for one store on the map and hands it to a HomeShopInfoListener as a
 * HomeShopInfoItem. getShopInfo wraps an OkhttpUtil GET in an Observable that emits the response
 * body once. The Observable then completes and moves the body to the Android main thread for
 * parsing. Parsing branches on "code": 0 fills the item from the "data" object, 10000 signals a
 * token error, and other codes show the server message. Request failures and non-2xx replies are
 * only logged.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.HomeShopInfoItem;
import com.talvotia.mtx.listener.HomeShopInfoListener;
import com.talvotia.mtx.model.HomeShopInfoModel;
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

public class HomeShopInfoModelImpl implements HomeShopInfoModel {
    @Override
    public void getShopInfo(Map<String, String> params, HomeShopInfoListener listener) {
        // The request starts from an io-scheduler thread, while parsing and listener calls happen
        // on the main thread because of the observeOn below.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // storeID is appended without encoding. For example, storeID "12" gives
                // ".../map/detail?storeID=12", and a missing key gives "storeID=null".
                String url =  "https://api.example/v1/client/store/map/detail?storeID="+params.get("storeID");
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read in full here. A blank body is not emitted, so
                            // neither onNext nor the listener runs.
                            String finalBody = response.body().string();
                            if (StringUtils.isNotBlank(finalBody)) {
                                emitter.onNext(finalBody);
                                emitter.onComplete();
                            }
                        } else {
                            // Closing the unsuccessful response releases its connection before the
                            // error is logged.
                            response.close();
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                        }
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                int code = jsonObject.getIntValue("code");
                                if (code == 0) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    // Every field is read with getString, so a numeric JSON value
                                    // such as capitaConsume 35.5 is stored as the string "35.5".
                                    // An absent key becomes null.
                                    HomeShopInfoItem homeShopInfoItem = new HomeShopInfoItem();
                                    homeShopInfoItem.setSid(dataJson.getString("sid"));
                                    homeShopInfoItem.setStoreName(dataJson.getString("storeName"));
                                    homeShopInfoItem.setLatitude(dataJson.getString("latitude"));
                                    homeShopInfoItem.setLongitude(dataJson.getString("longitude"));
                                    // category is a nested object. If it is missing, categoryJson
                                    // is null and the next line throws; the catch absorbs the
                                    // exception, and capitaConsume, address and the listener call
                                    // are all skipped.
                                    JSONObject categoryJson = dataJson.getJSONObject("category");
                                    homeShopInfoItem.setCategoryTitle(categoryJson.getString("title"));
                                    homeShopInfoItem.setCapitaConsume(dataJson.getString("capitaConsume"));
                                    homeShopInfoItem.setAddress(dataJson.getString("address"));
                                    // The listener is called only after every setter above has
                                    // run.
                                    listener.getShopinfoSuccess(homeShopInfoItem);
                                } else if (code == 10000) {
                                    // On code 10000 the listener is told of the token error before
                                    // the server's "msg" is shown.
                                    listener.getShopinfoTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Any parse or field-access failure stops here without notifying
                                // the listener.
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
