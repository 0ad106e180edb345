/*
 * Requests the stores near a given position and area code, and returns them to a
 * HomeShopListListener as a list of HomeShopItem. getShopList builds the query from params and
 * sends it through OkhttpUtil inside an Observable. A non-blank successful body is emitted once,
 * then the stream completes. On the main thread, onNext reads the top-level "data" array into
 * items in server order and calls onShopListSuccess. Code 10000 calls the token-error callback,
 * and other codes show the server message.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.HomeShopItem;
import com.talvotia.mtx.listener.HomeShopListListener;
import com.talvotia.mtx.model.HomeShopListModel;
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

public class HomeShopListModelImpl implements HomeShopListModel {
    @Override
    public void getShopList(Map<String, String> params, HomeShopListListener listener) {
        // Subscription starts the request on an io thread. The observeOn step then delivers the
        // body on the Android main thread, buffering up to 100 items.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Latitude and longitude are passed through UIUtils.setLatLngDecimal before going
                // into the URL. The area code is read from the lowercase key "adcode" but sent as
                // "adCode". None of the values are URL-encoded.
                String url =  "https://api.example/v1/client/store/distance/list?latitude="+ UIUtils.setLatLngDecimal(params.get("latitude"))+"&longitude="+UIUtils.setLatLngDecimal(params.get("longitude"))+"&adCode="+params.get("adcode");
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body string is read once. A blank one is not emitted, so the
                            // listener is not called.
                            String finalBody = response.body().string();
                            if (StringUtils.isNotBlank(finalBody)) {
                                emitter.onNext(finalBody);
                                emitter.onComplete();
                            }
                        } else {
                            // Here the log entry comes before the close; either order releases the
                            // response before the callback returns.
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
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
                                    List<HomeShopItem> homeShopItems = new ArrayList<>();
                                    homeShopItems.clear();
                                    // Unlike the store detail call, "data" here is an array at the
                                    // top level. An empty array produces an empty list, which is
                                    // still passed to onShopListSuccess.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i=0; i<jsonArray.size(); i++) {
                                        // Each array element becomes one HomeShopItem. Distance
                                        // and coordinates are kept as the strings the server sent.
                                        JSONObject shopJson = jsonArray.getJSONObject(i);
                                        HomeShopItem homeShopItem = new HomeShopItem();
                                        homeShopItem.setStoreID(shopJson.getString("storeID"));
                                        homeShopItem.setCategoryID(shopJson.getString("categoryID"));
                                        homeShopItem.setLatitude(shopJson.getString("latitude"));
                                        homeShopItem.setLongitude(shopJson.getString("longitude"));
                                        homeShopItem.setDistance(shopJson.getString("distance"));
                                        homeShopItems.add(homeShopItem);
                                    }
                                    // The listener receives a list holding one item per element,
                                    // in the order the server returned them.
                                    listener.onShopListSuccess(homeShopItems);
                                } else if (code == 10000) {
                                    // On code 10000 the token-error callback runs first, then the
                                    // server's "msg" is shown.
                                    listener.onShopListTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // A malformed array element or a missing "data" ends here. No
                                // partial list reaches the listener.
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
