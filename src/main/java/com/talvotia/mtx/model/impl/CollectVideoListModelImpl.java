/*
 * Loads one page of collected videos and passes them, with the current page, to a
 * CollectVideoListListener. getCollectVideoList picks one of three query strings, depending on
 * whether userToken and userID are set. It then runs OkhttpUtil.get inside an RxJava Observable
 * subscribed on the io scheduler. The HTTP callback emits a non-blank successful body. An observer
 * on the Android main thread maps each JSON entry to a VideoItem and marks every one as collected.
 * It then calls the listener once for the page. Nothing is stored between calls.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.CollectVideoListListener;
import com.talvotia.mtx.model.CollectVideoListModel;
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

public class CollectVideoListModelImpl implements CollectVideoListModel {
    /**
     * param always supplies page and perPage, plus userToken and userID as the chosen query needs
     * them. The listener is called later on the main thread.
     */
    @Override
    public void getCollectVideoList(final Map<String, String> param, final CollectVideoListListener listener) {

        // subscribeOn(io) starts the request off the main thread. observeOn(mainThread, false,
        // 100) delivers the reply on the main thread with delayError off and a buffer size of 100.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // With a non-blank userToken, the query carries token, page and perPage, and adds
                // userID only when userID is also non-blank. With a blank userToken, it carries
                // page, perPage and userID, and userID is not checked. For example, an empty
                // userToken with page 1, perPage 10 and userID 42 gives
                // ?page=1&perPage=10&userID=42.
                OkhttpUtil.get("https://api.example/v1/client/user/collect/video/list"
                                + (StringUtils.isNotBlank(param.get("userToken")) ?
                                (StringUtils.isNotBlank(param.get("userID")) ?
                                        "?token=" + param.get("userToken") + "&page=" + param.get("page") + "&perPage=" + param.get("perPage") + "&userID=" + param.get("userID") :
                                        "?token=" + param.get("userToken") + "&page=" + param.get("page") + "&perPage=" + param.get("perPage")) :
                                "?page=" + param.get("page") + "&perPage=" + param.get("perPage") + "&userID=" + param.get("userID"))
                        , new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A transport failure is only logged. The emitter is not
                                // signalled, so no observer or listener callback follows.
                                UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // The body is read whole with string() and emitted only when it is
                                // non-blank. A blank body ends the call with no callback.
                                if (response.isSuccessful()) {
                                    String responseStr = response.body().string();

                                    if (StringUtils.isNotBlank(responseStr)) {
                                        emitter.onNext(responseStr);
                                        emitter.onComplete();
                                    }
                                } else {
                                    // A failed status is logged and closed, and nothing is
                                    // emitted.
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
                    public void onNext(String responseStr) {
                        if (StringUtils.isNotBlank(responseStr)) {
                            // Any parse failure, such as a body that is not JSON or a missing data
                            // array, is caught and printed, and the listener is not called.
                            try {
                                JSONObject jsonObject = JSON.parseObject(responseStr);
                                // A missing code gives 0 through getIntValue, which is handled as
                                // success.
                                int resultCode = jsonObject.getIntValue("code");

                                if (resultCode == 0) {
                                    // data wraps the page: current_page gives its number, and the
                                    // nested data array holds the video entries.
                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    int currentPage = dataObj.getIntValue("current_page");
                                    List<VideoItem> videoList = new ArrayList<>();
                                    JSONArray listArr = dataObj.getJSONArray("data");

                                    // Entries are mapped in server order. Every field is read with
                                    // getString, so numbers such as width, height and the counts
                                    // arrive as text, and a missing key gives null.
                                    for (int i = 0; i < listArr.size(); i++) {
                                        VideoItem item = new VideoItem();
                                        JSONObject linkObj = listArr.getJSONObject(i);
                                        item.setCollect_id(linkObj.getString("collect_id"));
                                        item.setVideo_id(linkObj.getString("video_id"));
                                        item.setMedia_id(linkObj.getString("media_id"));
                                        item.setFile(linkObj.getString("file"));
                                        item.setCover(linkObj.getString("cover"));
                                        item.setDesc(linkObj.getString("desc"));
                                        item.setStore_id(linkObj.getString("store_id"));
                                        item.setStore_name(linkObj.getString("store_name"));
                                        item.setLongitude(linkObj.getString("longitude"));
                                        item.setLatitude(linkObj.getString("latitude"));
                                        item.setUpload_name(linkObj.getString("upload_name"));
                                        item.setTitle(linkObj.getString("title"));
                                        item.setVideo_status(linkObj.getString("video_status"));
                                        item.setRelate_id(linkObj.getString("relate_id"));
                                        item.setWidth(linkObj.getString("width"));
                                        item.setHeight(linkObj.getString("height"));
                                        item.setShare_count(linkObj.getString("share_count"));
                                        item.setCollect_count(linkObj.getString("collect_count"));
                                        item.setComment_count(linkObj.getString("comment_count"));
                                        item.setType(linkObj.getString("type"));
                                        item.setHead(linkObj.getString("head"));
                                        // uid, collect and gif are not read from the reply. uid
                                        // and gif are set to empty strings, and collect is fixed
                                        // to true, so every item in this list reads as collected.
                                        item.setUid("");
                                        item.setCollect("true");
                                        item.setGif("");
                                        videoList.add(item);
                                    }
                                    // One listener call delivers the whole page. An empty data
                                    // array still counts as success, with an empty list and the
                                    // reported current_page.
                                    listener.onCollectVideoListSuccess(videoList, currentPage);
                                } else if (resultCode == 10000) {
                                    // For 10000 the msg toast comes before
                                    // onCollectVideoListTokenError; other codes only toast msg.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                    listener.onCollectVideoListTokenError();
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
