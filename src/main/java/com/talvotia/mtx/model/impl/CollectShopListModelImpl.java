/*
 * Loads one page of the user's collected stores and delivers them, with the page number, to a
 * CollectShopListListener. getCollectList builds a GET query from param and calls OkhttpUtil.get
 * inside an RxJava Observable subscribed on the io scheduler. The HTTP callback forwards either
 * the body or an IOException to the emitter. The observer runs on the Android main thread and
 * parses the paged JSON into CollectStoreItem objects, each with its facade picture list. It then
 * calls the listener once for the whole page. No paging state is kept here; the caller supplies
 * page and perPage each time.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.CollectStoreItem;
import com.talvotia.mtx.listener.CollectShopListListener;
import com.talvotia.mtx.model.CollectShopListModel;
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

public class CollectShopListModelImpl implements CollectShopListModel {
    /**
     * param needs userToken, page and perPage, joined directly into the query string. For example,
     * with userToken abc, page 2 and perPage 10 the query is ?token=abc&page=2&perPage=10.
     */
    @Override
    public void getCollectList(final Map<String, String> param, final CollectShopListListener listener) {

        // The request starts on an io thread. observeOn(mainThread, false, 100) hands the reply to
        // the main thread with delayError off and a buffer size of 100, so the listener may update
        // the UI.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                OkhttpUtil.get("https://api.example/v1/client/user/collect/store/list"
                                + "?token=" + param.get("userToken")
                                + "&page=" + param.get("page")
                                + "&perPage=" + param.get("perPage")
                        , new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A transport failure is logged and passed to emitter.onError. The
                                // observer's empty onError absorbs it, so the listener is not
                                // told.
                                UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                                emitter.onError(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // Only a successful, non-blank body is emitted, and onComplete
                                // then ends the stream.
                                if (response.isSuccessful()) {
                                    String protectedAppStr = response.body().string();
                                    if (StringUtils.isNotBlank(protectedAppStr)) {
                                        emitter.onNext(protectedAppStr);
                                        emitter.onComplete();
                                    }
                                } else {
                                    // A failed status is logged and closed without any event.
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
                        if (StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                // An absent code reads as 0 and is handled as success.
                                int resultCode = jsonObject.getIntValue("code");

                                if (resultCode == 0) {
                                    // data is a page wrapper: current_page holds the page number,
                                    // and its own nested data array holds the stores.
                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    int currentPage = dataObj.getIntValue("current_page");
                                    List<CollectStoreItem> storeList = new ArrayList<>();
                                    JSONArray listArr = dataObj.getJSONArray("data");

                                    // Each store object becomes one CollectStoreItem, in server
                                    // order, with its string fields copied key for key.
                                    for (int j = 0; j < listArr.size(); j++) {
                                        CollectStoreItem item = new CollectStoreItem();
                                        JSONObject liveObj = listArr.getJSONObject(j);
                                        item.setSid(liveObj.getString("sid"));
                                        item.setStoreName(liveObj.getString("storeName"));
                                        item.setCapitaConsume(liveObj.getString("capitaConsume"));
                                        item.setLongitude(liveObj.getString("longitude"));
                                        item.setLatitude(liveObj.getString("latitude"));
                                        item.setDisdrictName(liveObj.getString("disdrictName"));
                                        item.setCategoryTitle(liveObj.getString("categoryTitle"));
                                        // facade is expected to be an array of strings, copied
                                        // into a new list for this item. If facade or the outer
                                        // data array is missing, size() on null throws, the catch
                                        // prints it, and the whole page is dropped with no
                                        // listener call.
                                        JSONArray pictureArr = liveObj.getJSONArray("facade");
                                        List<String> facadeList = new ArrayList<>();

                                        for (int k = 0; k < pictureArr.size(); k++) {
                                            facadeList.add(pictureArr.getString(k));
                                        }

                                        item.setFacade(facadeList);
                                        storeList.add(item);
                                    }
                                    // The listener receives the full page at once, together with
                                    // current_page. An empty array still gives a success call with
                                    // an empty list.
                                    listener.onCollectListSuccess(storeList, currentPage);
                                } else if (resultCode == 10000) {
                                    // For 10000 the msg toast comes before
                                    // onCollectListTokenError; other codes only toast msg.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                    listener.onCollectListTokenError();
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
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
