/*
 * Fetches a page of videos with a GET request and hands the listener a list of VideoItem objects,
 * plus the page number and page size taken from the reply. The query string is built in subscribe,
 * which adds the token only when it is non-empty. The OkHttp callback passes the raw body into an
 * RxJava emitter on the io scheduler. The Observer on the main thread then parses it into
 * VideoItem objects. Each call builds a fresh Observable and Observer.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.AllVideoListListener;
import com.talvotia.mtx.model.AllVideoListModel;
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

public class AllVideoListModelImpl implements AllVideoListModel {

    @Override
    public void getAllVideoList(final Map<String, String> params, final AllVideoListListener listener) {
        ObservableOnSubscribe onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // userToken must be present in the map: a null value makes equals throw.
                // Observable.create routes that exception to the observer's empty onError, so no
                // request is sent.
                String userToken = params.get("userToken");
                String urlStr;
                // Without a token the request is sent anonymously
                if (userToken.equals("")) {
                    // Values are concatenated without URL encoding, so a missing key becomes the
                    // text null; for example, no page entry gives &page=null. Longitude and
                    // latitude first pass through UIUtils.setLatLngDecimal.
                    urlStr = "https://api.example/v2/client/video/list" + "?longitude=" + UIUtils.setLatLngDecimal(params.get("longitude")) + "&latitude=" + UIUtils.setLatLngDecimal(params.get("latitude")) +
                            "&page=" + params.get("page") + "&perPage=" + params.get("perPage") + "&type=" + params.get("type") + "&recommend=" + params.get("recommend");
                } else {
                    // Same query as the branch above, with token added as the first parameter.
                    urlStr = "https://api.example/v2/client/video/list" + "?token=" + params.get("userToken") + "&longitude=" + UIUtils.setLatLngDecimal(params.get("longitude")) + "&latitude=" + UIUtils.setLatLngDecimal(params.get("latitude")) +
                            "&page=" + params.get("page") + "&perPage=" + params.get("perPage") + "&type=" + params.get("type") + "&recommend=" + params.get("recommend");
                }
                OkhttpUtil.get(urlStr, new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // A network failure is only logged; the emitter gets nothing, so the
                        // listener is not called.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            // A successful status with a blank body emits nothing, and the stream
                            // stays open.
                            if (StringUtils.isNotBlank(jsonStr)) {
                                emitter.onNext(jsonStr);
                                emitter.onComplete();
                            }
                        } else {
                            // Non-2xx replies are logged and closed without emitting anything.
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
                        }
                    }
                });
            }
        };
        Observable observable = Observable.create(onSubscribe);
        Observer observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String jsonStr) {
                if (StringUtils.isNotBlank(jsonStr)) {
                    try {
                        JSONObject jsonObject0 = JSON.parseObject(jsonStr);
                        int code = jsonObject0.getIntValue("code");
                        if (code == 0) {
                            JSONObject jsonData = jsonObject0.getJSONObject("data");
                            // The reply nests the page under data: current_page and perPage come
                            // from it, and getIntValue gives 0 for either one when absent.
                            int current_page = jsonData.getIntValue("current_page");
                            int perPage = jsonData.getIntValue("perPage");
                            List<VideoItem> list = new ArrayList<>();
                            // The items sit in a second data array inside the outer data object;
                            // if it is missing, size() throws and the catch below drops the reply.
                            JSONArray jsonArray = jsonData.getJSONArray("data");
                            // Each array element becomes one VideoItem in the same order, with
                            // every field copied as a string, or null when absent.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                VideoItem videoItem = new VideoItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                videoItem.setUid(jsonObject.getString("uid"));
                                videoItem.setStore_id(jsonObject.getString("store_id"));
                                videoItem.setVideo_id(jsonObject.getString("video_id"));
                                videoItem.setDesc(jsonObject.getString("desc"));
                                videoItem.setTitle(jsonObject.getString("title"));
                                videoItem.setVideo_status(jsonObject.getString("video_status"));
                                videoItem.setStore_name(jsonObject.getString("store_name"));
                                videoItem.setLongitude(jsonObject.getString("longitude"));
                                videoItem.setLatitude(jsonObject.getString("latitude"));
                                videoItem.setFile(jsonObject.getString("file"));
                                videoItem.setCover(jsonObject.getString("cover"));
                                videoItem.setCollect(jsonObject.getString("collect"));
                                videoItem.setUpload_name(jsonObject.getString("upload_name"));
                                videoItem.setRelate_id(jsonObject.getString("relate_id"));
                                videoItem.setWidth(jsonObject.getString("width"));
                                videoItem.setHeight(jsonObject.getString("height"));
                                videoItem.setShare_count(jsonObject.getString("share_count"));
                                videoItem.setCollect_count(jsonObject.getString("collect_count"));
                                videoItem.setComment_count(jsonObject.getString("comment_count"));
                                videoItem.setType(jsonObject.getString("type"));
                                videoItem.setGif(jsonObject.getString("gif"));
                                videoItem.setHead(jsonObject.getString("head"));
                                list.add(videoItem);
                            }
                            // For example, data {current_page:2, perPage:10, data:[a,b]} yields a
                            // two-element list and onAllVideoListSuccess(list, 2, 10); an empty
                            // array yields an empty list with the same page values.
                            listener.onAllVideoListSuccess(list, current_page, perPage);
                        } else if (code == 10000) {
                            // Code 10000 triggers the token-error callback before toasting the
                            // server's msg; other nonzero codes only toast.
                            listener.onAllVideoListTokenError();
                            UIUtils.showToast(jsonObject0.getString("msg"));
                        } else {
                            UIUtils.showToast(jsonObject0.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Parse or missing-field errors are printed and swallowed; the listener
                        // receives no callback.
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
        };
        // The request starts as soon as this subscribe runs; parsing and listener calls happen on
        // the Android main thread with a 100-item buffer.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(observer);
    }
}
