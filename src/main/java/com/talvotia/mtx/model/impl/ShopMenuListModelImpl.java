/*
 * Fetches a store's menu with a GET request and flattens the JSON reply into two lists: categories
 * in one and goods in the other, linked by index. The subscribe body starts an asynchronous OkHttp
 * call. Its callback emits the raw body string once and completes. observeOn then moves that
 * string to the Android main thread, where onNext parses it and calls the listener. Only a 2xx
 * reply with a non-blank body reaches the parser; on a network failure, an error status or a blank
 * body the listener is never called.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.MenuLeftItem;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.listener.ShopMenuListListener;
import com.talvotia.mtx.model.ShopMenuListModel;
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

public class ShopMenuListModelImpl implements ShopMenuListModel {
    @Override
    public void getShopMenuList(Map<String, String> params, ShopMenuListListener shopMenuListListener) {
        // The source emits at most one item, the body of a successful reply, and it does so from
        // OkHttp's callback rather than from subscribe itself.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //1.okhttp3实现网络请求处理
                String url = "https://api.shop.example/v1/client/store/menu/list" +
                        "?token="+params.get("userToken")+
                        "&storeID="+params.get("storeID");

                // The call is asynchronous, so subscribe returns before the reply arrives and the
                // emitter is used later from the callback thread.
                OkhttpUtil.get(url, new Callback() {
                    // A network failure only writes a log line; the emitter is left open, so
                    // neither onNext nor onError runs downstream.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //2.第一步:请求失败
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // On this branch, reading the body with string() consumes and closes it;
                        // only the error branch closes the response explicitly.
                        if (response.isSuccessful()) {
                            //3.请求成功
                            String responseDataString = response.body().string();
                            // A blank body emits nothing and leaves the stream open.
                            if (StringUtils.isNotBlank(responseDataString)) {
                                //3.1得到结果,rxjava发送给他的观察者辅助线程
                                emitter.onNext(responseDataString);
                                emitter.onComplete();
                            }
                        } else {
                            //3.请求有响应但失败
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The body is never read here, so the response is closed to release
                            // the connection.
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
                    public void onNext(String data) {
                        //4.逻辑层处理
                        if (StringUtils.isNotBlank(data)) {
                            try {
                                // Any parse or lookup failure below, such as a missing "data" or
                                // "goods" array, is caught at the end and only printed, and the
                                // listener hears nothing.
                                JSONObject returnDataObject = JSON.parseObject(data);
                                // getIntValue gives 0 when "code" is absent, which takes the
                                // success branch, and then a missing "data" fails inside the try.
                                int resultCode = returnDataObject.getIntValue("code");
                                //获取结果
                                if (resultCode == 0) {
                                    // Each element pairs a "type" object, the category, with its
                                    // "goods" array.
                                    JSONArray responseData = returnDataObject.getJSONArray("data");
                                    List<MenuLeftItem> leftItems = new ArrayList<>();
                                    List<MenuRightItem> rightItems = new ArrayList<>();
                                    // k is both the element index and the category's position in
                                    // leftItems, because each element adds exactly one category.
                                    for (int k = 0; k < responseData.size(); k++) {
                                        JSONObject item = responseData.getJSONObject(k);
                                        JSONObject type = item.getJSONObject("type");
                                        MenuLeftItem leftItem = new MenuLeftItem();
                                        leftItem.setId(type.getString("id"));
                                        leftItem.setTitle(type.getString("name"));
                                        leftItem.setSort(type.getString("sort"));
                                        leftItem.setStore_id(type.getString("store_id"));
                                        // This default stays for a category with no goods;
                                        // otherwise it is overwritten when the first good is
                                        // added.
                                        leftItem.setGroupFirstIndex(0);
                                        JSONArray goodsArray = item.getJSONArray("goods");
                                        for (int j = 0; j < goodsArray.size(); j++) {
                                            JSONObject goodItem = goodsArray.getJSONObject(j);
                                            MenuRightItem rightItem = new MenuRightItem();
                                            // headerIndex ties each good back to its category at
                                            // position k in leftItems, and headerId and
                                            // headerTitle copy that category's fields.
                                            rightItem.setHeaderIndex(k);
                                            rightItem.setHeaderId(leftItem.getId());
                                            rightItem.setHeaderTitle(leftItem.getTitle());
                                            rightItem.setId(goodItem.getString("id"));
                                            rightItem.setName(goodItem.getString("title"));
                                            rightItem.setDesc(goodItem.getString("desc"));
                                            JSONArray picArray = goodItem.getJSONArray("pic");
                                            // The first picture is used as the image, and an empty
                                            // array gives "". A missing "pic" array throws and
                                            // drops the whole menu.
                                            if (picArray.size() > 0) {
                                                rightItem.setImg(picArray.getString(0));
                                            } else {
                                                rightItem.setImg("");
                                            }
                                            rightItem.setPrice(goodItem.getString("price"));
                                            rightItem.setSort(goodItem.getString("sort"));
                                            rightItem.setStore_id(goodItem.getString("store_id"));
                                            rightItem.setVersion(goodItem.getString("version"));
                                            // Every good starts with a selected count of 0.
                                            rightItem.setSelectNum(0);
                                            // Example: categories with 3 and 2 goods give
                                            // rightItems 0 to 4. The first category's
                                            // groupFirstIndex is 0 and the second's is 3, the list
                                            // size just before its first good is added.
                                            if (j == 0) {
                                                //设置第一个的下标
                                                leftItem.setGroupFirstIndex(rightItems.size());
                                            }
                                            rightItems.add(rightItem);
                                        }
                                        leftItems.add(leftItem);
                                    }
                                    // Both lists are delivered only after every element has
                                    // parsed; a partial menu is never passed on.
                                    shopMenuListListener.onShopMenuListSuccess(leftItems, rightItems);
                                } else if (resultCode == 10000) {
                                    // Code 10000 calls the token-error callback first, then shows
                                    // the server's msg.
                                    shopMenuListListener.onShopMenuListTokenError();
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                } else {
                                    // Any other nonzero code only shows msg; the listener is not
                                    // called.
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Empty, so any error reaching the observer is dropped.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
