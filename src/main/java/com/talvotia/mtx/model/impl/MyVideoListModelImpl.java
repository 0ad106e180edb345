/*
 * Fetches a page of videos, either the current user's or another user's, and delivers them to a
 * MyVideoListListener. getVideoList picks one of three query strings depending on whether a token
 * and a userID are present. It runs the GET from an RxJava Observable subscribed on an IO thread
 * and parses the emitted body on the Android main thread. Code 0 maps every entry of data.data
 * into a VideoItem and passes the list with the current page; code 10000 shows the msg toast and
 * then calls the token-error callback; other codes only show the toast.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.MyVideoListListener;
import com.talvotia.mtx.model.MyVideoListModel;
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

public class MyVideoListModelImpl implements MyVideoListModel {
    @Override
    public void getVideoList(final Map<String, String> params, final MyVideoListListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {

                // The query string is appended to this base path below, and none of its values are
                // encoded.
                String url = "https://api.example/v1/client/user/video/list";
                // There are three cases, tested with isNotBlank so empty or whitespace values
                // count as absent: token and userID, token only, or no token. For example, token
                // t, page 1, perPage 20 and a blank userID give ?token=t&page=1&perPage=20.
                if (StringUtils.isNotBlank(params.get("userToken"))){
                    if (StringUtils.isNotBlank(params.get("userID"))){
                        url += "?token=" + params.get("userToken") + "&page=" + params.get("page") + "&perPage=" + params.get("perPage") + "&userID=" + params.get("userID");
                    }else{
                        url += "?token=" + params.get("userToken") + "&page=" + params.get("page") + "&perPage=" + params.get("perPage");
                    }
                }else{
                    // Without a token, userID is appended even when it is blank or missing; a
                    // missing one becomes userID=null.
                    url += "?page=" + params.get("page") + "&perPage=" + params.get("perPage") + "&userID=" + params.get("userID");
                }
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged; the listener is not told.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the full body and closes it.
                            String utils = response.body().string();
                            if (StringUtils.isNotBlank(utils)) {
                                // Exactly one value is emitted, then completion; a blank body
                                // emits nothing.
                                subscriber.onNext(utils);
                                subscriber.onComplete();
                            }
                        } else {
                            // The body is closed explicitly because this branch never reads it.
                            response.body().close();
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
                    public void onNext(String s) {
                        if (StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject videoJSONObject = JSON.parseObject(s);

                                // An absent code reads as 0 and is handled as success.
                                int code = videoJSONObject.getIntValue("code");

                                if (0 == code) {
                                    JSONObject dataJSONObject = videoJSONObject.getJSONObject("data");
                                    // current_page is passed back unchanged so the caller knows
                                    // which page this list holds; a missing value reads as 0.
                                    int current_page = dataJSONObject.getIntValue("current_page");
                                    List<VideoItem> videoList = new ArrayList<>();

                                    // A missing data array yields null, so size() throws and the
                                    // catch below drops the whole reply.
                                    JSONArray videoArray = dataJSONObject.getJSONArray("data");
                                    for (int i = 0; i < videoArray.size(); i++) {
                                        JSONObject itemJSONObject = videoArray.getJSONObject(i);
                                        VideoItem videoItem = new VideoItem();
                                        // Every field is copied as a string with getString; a key
                                        // absent from an entry leaves null in the VideoItem.
                                        videoItem.setUid(itemJSONObject.getString("uid"));
                                        videoItem.setStore_id(itemJSONObject.getString("store_id"));
                                        videoItem.setVideo_id(itemJSONObject.getString("video_id"));
                                        videoItem.setDesc(itemJSONObject.getString("desc"));
                                        videoItem.setStore_name(itemJSONObject.getString("store_name"));
                                        videoItem.setLongitude(itemJSONObject.getString("longitude"));
                                        videoItem.setLatitude(itemJSONObject.getString("latitude"));
                                        videoItem.setUpload_name(itemJSONObject.getString("upload_name"));
                                        videoItem.setFile(itemJSONObject.getString("file"));
                                        videoItem.setCover(itemJSONObject.getString("cover"));
                                        videoItem.setVideo_status(itemJSONObject.getString("video_status"));
                                        videoItem.setTitle(itemJSONObject.getString("title"));
                                        videoItem.setCollect(itemJSONObject.getString("collect"));
                                        videoItem.setRelate_id(itemJSONObject.getString("relate_id"));
                                        videoItem.setWidth(itemJSONObject.getString("width"));
                                        videoItem.setHeight(itemJSONObject.getString("height"));
                                        videoItem.setShare_count(itemJSONObject.getString("share_count"));
                                        videoItem.setCollect_count(itemJSONObject.getString("collect_count"));
                                        videoItem.setComment_count(itemJSONObject.getString("comment_count"));
                                        videoItem.setType(itemJSONObject.getString("type"));
                                        // gif is not read from the reply; it is always set to the
                                        // empty string.
                                        videoItem.setGif("");
                                        videoItem.setHead(itemJSONObject.getString("head"));
                                        videoList.add(videoItem);
                                    }
                                    // This is reached only after every entry has parsed, so one
                                    // bad entry means no list is delivered at all.
                                    listener.onMyVideoListSuccess(videoList, current_page);
                                }else if(10000 == code){
                                    UIUtils.showToast(videoJSONObject.getString("msg"));
                                    listener.onMyVideoListTokenError();
                                } else {
                                    UIUtils.showToast(videoJSONObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Parse errors are printed and swallowed, and no listener callback
                                // runs for them.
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
