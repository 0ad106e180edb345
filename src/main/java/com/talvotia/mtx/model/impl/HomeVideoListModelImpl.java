/*
 * Fetches one page of the home video feed near a position and passes it to a
 * HomeVideoListListener. getVideoList chooses between two URLs depending on whether params carries
 * an empty userToken. It sends the request through OkhttpUtil inside an Observable that emits a
 * non-blank successful body once. On the main thread, onNext reads the pagination numbers and a
 * nested "data" array from the outer "data" object, then maps each element to a VideoItem. Code
 * 10000 shows the server message, then calls the token-error callback. Failures and non-2xx
 * replies are only logged.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.HomeVideoListListener;
import com.talvotia.mtx.model.HomeVideoListModel;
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

public class HomeVideoListModelImpl implements HomeVideoListModel {
    @Override
    public void getVideoList(Map<String, String> params, HomeVideoListListener listener) {
        // subscribe() runs on an io thread. The listener and toast calls run on the Android main
        // thread through observeOn.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Only an exactly empty token selects the tokenless URL. A token of " " counts as
                // signed in. A missing key makes equals throw a NullPointerException, which
                // Observable.create routes to onError, and onError does nothing here.
                String url;
                if (params.get("userToken").equals("")) {
                    //未登录
                    url =  "https://api.example/v1/client/video/list?longitude="+ UIUtils.setLatLngDecimal(params.get("longitude"))+"&latitude="+UIUtils.setLatLngDecimal(params.get("latitude"))+"&page="+params.get("page");
                } else {
                    //已登录
                    url =  "https://api.example/v1/client/video/list?token="+params.get("userToken")+"&longitude="+ UIUtils.setLatLngDecimal(params.get("longitude"))+"&latitude="+UIUtils.setLatLngDecimal(params.get("latitude"))+"&page="+params.get("page");
                }
                // Both URLs carry latitude, longitude and page. Example: page "2" appends
                // "&page=2", while a missing page appends "&page=null".
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // A blank body is not emitted, so no page reaches the listener.
                            String finalBody = response.body().string();
                            if (StringUtils.isNotBlank(finalBody)) {
                                emitter.onNext(finalBody);
                                emitter.onComplete();
                            }
                        } else {
                            // Closing releases the unsuccessful response before the error is
                            // logged.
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
                            try{
                                JSONObject jsonObject = JSON.parseObject(s);
                                int code = jsonObject.getIntValue("code");
                                if (code == 0) {
                                    // The outer "data" object holds the pagination fields and an
                                    // inner "data" array of videos.
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    // getIntValue turns a missing current_page or next_page into
                                    // 0. For example, {"current_page":2,"next_page":3} yields 2
                                    // and 3, which are passed through unchanged.
                                    int current_page = dataJson.getIntValue("current_page");
                                    int next_page = dataJson.getIntValue("next_page");
                                    List<VideoItem> videoItems = new ArrayList<>();
                                    // A missing inner array makes jsonArray null, and size()
                                    // throws. That exception lands in the catch below.
                                    JSONArray jsonArray = dataJson.getJSONArray("data");
                                    for (int i=0; i<jsonArray.size(); i++) {
                                        // Each element is copied key by key into a VideoItem.
                                        // Counts, width and height are stored as strings, and
                                        // absent keys are stored as null.
                                        VideoItem videoItem = new VideoItem();
                                        JSONObject videoJson = jsonArray.getJSONObject(i);
                                        videoItem.setUid(videoJson.getString("uid"));
                                        videoItem.setStore_id(videoJson.getString("store_id"));
                                        videoItem.setVideo_id(videoJson.getString("video_id"));
                                        videoItem.setDesc(videoJson.getString("desc"));
                                        videoItem.setTitle(videoJson.getString("title"));
                                        videoItem.setVideo_status(videoJson.getString("video_status"));
                                        videoItem.setStore_name(videoJson.getString("store_name"));
                                        videoItem.setLongitude(videoJson.getString("longitude"));
                                        videoItem.setLatitude(videoJson.getString("latitude"));
                                        videoItem.setFile(videoJson.getString("file"));
                                        videoItem.setCover(videoJson.getString("cover"));
                                        videoItem.setCollect(videoJson.getString("collect"));
                                        videoItem.setUpload_name(videoJson.getString("upload_name"));
                                        videoItem.setRelate_id(videoJson.getString("relate_id"));
                                        videoItem.setWidth(videoJson.getString("width"));
                                        videoItem.setHeight(videoJson.getString("height"));
                                        videoItem.setShare_count(videoJson.getString("share_count"));
                                        videoItem.setCollect_count(videoJson.getString("collect_count"));
                                        videoItem.setComment_count(videoJson.getString("comment_count"));
                                        videoItem.setType(videoJson.getString("type"));
                                        videoItems.add(videoItem);
                                    }
                                    // The listener receives the mapped items together with the two
                                    // page numbers read above.
                                    listener.onHomeVideoListSuccess(videoItems, current_page, next_page);
                                } else if (code == 10000) {
                                    // Here the toast is shown before the token-error callback, the
                                    // reverse of the reservation and shop-detail handlers.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                    listener.onHomeVideoListTokenError();
                                } else {
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Any parse failure is only printed, and the listener gets no
                                // page.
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
