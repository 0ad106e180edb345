/*
 * Loads one video's detail by relateID, adding the user's token only when one is present, and
 * passes a filled VideoItem to a VideoInfoListener. The subscribe step builds the URL and starts
 * the GET. The OkHttp callback emits the body, or an error on an IOException, and the Observer
 * parses the body on the Android main thread. A code of 0 hands the item and the caller's currPos
 * value to onVideoInfoSuccess, 10000 shows msg and then calls onVideoInfoTokenError, and other
 * codes only show msg.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.VideoInfoListener;
import com.talvotia.mtx.model.VideoInfoModel;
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

public class VideoInfoModelImpl implements VideoInfoModel {

    @Override
    public void getVideoInfo(final Map<String, String> params, final VideoInfoListener videoInfoListener) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                String url = "https://api.example/v1/client/video/detail";
                // The negated isNotBlank drops the token when it is null, empty or whitespace. For
                // relateID 42 with a blank token the URL is .../video/detail?relateID=42, and with
                // token abc it is .../video/detail?relateID=42&token=abc. relateID is appended as
                // is, so a missing one becomes the text null.
                if(!StringUtils.isNotBlank(params.get("userToken"))) {
                    url += "?relateID=" + params.get("relateID");
                } else {
                    url += "?relateID=" + params.get("relateID") + "&token=" + params.get("userToken");
                }
                // onFailure's IOException parameter is also named e and hides the emitter there,
                // so this alias is what lets it report the error.
                final ObservableEmitter<String> emitter = e;
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        // The error goes to the Observer's onError, which is empty, so the
                        // listener gets no call for a failed request.
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()) {
                            // string() reads and closes the body, and only a non-blank body is
                            // emitted. A non-success status is closed and logged without emitting
                            // anything.
                            String result = response.body().string();
                            if(StringUtils.isNotBlank(result)) {
                                e.onNext(result);
                                e.onComplete();
                            }
                        } else {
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
                    public void onNext(String s) {
                        if(StringUtils.isNotBlank(s)) {
                            try {
                                JSONObject responseData = JSON.parseObject(s);
                                // getIntValue returns 0 when code is absent, so such a body
                                // reaches the success branch.
                                int code = responseData.getIntValue("code");
                                //判断返回结果
                                if(code == 0) {
                                    // All fields are copied as strings, including the counts,
                                    // sizes and coordinates. A missing data object makes the first
                                    // setter throw into the catch, which only prints it.
                                    JSONObject dataJson = responseData.getJSONObject("data");
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setUid(dataJson.getString("uid"));
                                    videoItem.setStore_id(dataJson.getString("store_id"));
                                    videoItem.setVideo_id(dataJson.getString("video_id"));
                                    videoItem.setDesc(dataJson.getString("desc"));
                                    videoItem.setTitle(dataJson.getString("title"));
                                    videoItem.setVideo_status(dataJson.getString("video_status"));
                                    videoItem.setStore_name(dataJson.getString("store_name"));
                                    videoItem.setLongitude(dataJson.getString("longitude"));
                                    videoItem.setLatitude(dataJson.getString("latitude"));
                                    videoItem.setFile(dataJson.getString("file"));
                                    videoItem.setCover(dataJson.getString("cover"));
                                    videoItem.setCollect(dataJson.getString("collect"));
                                    videoItem.setUpload_name(dataJson.getString("upload_name"));
                                    videoItem.setGif(dataJson.getString("gif"));
                                    videoItem.setRelate_id(dataJson.getString("relate_id"));
                                    videoItem.setWidth(dataJson.getString("width"));
                                    videoItem.setHeight(dataJson.getString("height"));
                                    videoItem.setShare_count(dataJson.getString("share_count"));
                                    videoItem.setCollect_count(dataJson.getString("collect_count"));
                                    videoItem.setComment_count(dataJson.getString("comment_count"));
                                    videoItem.setType(dataJson.getString("type"));
                                    videoItem.setHead(dataJson.getString("head"));
                                    // currPos is taken from the request params, not the response,
                                    // so the caller gets back the position it asked with.
                                    videoInfoListener.onVideoInfoSuccess(videoItem, params.get("currPos"));
                                } else if(code == 10000) {
                                    UIUtils.showToast(responseData.getString("msg"));
                                    // Here the toast is shown before the listener call, so the
                                    // message appears even if the listener throws.
                                    videoInfoListener.onVideoInfoTokenError();
                                } else {
                                    UIUtils.showToast(responseData.getString("msg"));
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
