/*
 * Fetches one page of video search results over HTTP and turns the JSON reply into VideoItem
 * objects for a SearchVideoListListener. An Observable wraps the asynchronous OkhttpUtil.get
 * callback; subscription happens on the io scheduler and results are observed on the Android main
 * thread, so listener calls and toasts run there. The params map is read for searchName,
 * userToken, page and perPage, and the token query parameter is added only when userToken is
 * non-empty. Reply code 0 delivers the list with the server's paging values, 10000 reports a token
 * error, and any other code only shows the server's message.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.SearchVideoListListener;
import com.talvotia.mtx.model.SearchVideoListModel;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class SearchVideoListModelImpl implements SearchVideoListModel {

    //搜索视频列表
    @Override
    public void searchVideoList(Map<String, String> params, SearchVideoListListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                //搜索词编码后再拼接到地址中
                String searchName = params.get("searchName") == null ? null : URLEncoder.encode(params.get("searchName"), "UTF-8");
                // params must hold a non-null userToken, because equals is called on it directly;
                // an empty string sends the request without the token parameter.
                OkhttpUtil.get("https://api.example/v1/client/video/search/store/list" +
                        (params.get("userToken").equals("") ? ("?page=" + params.get("page") + "&perPage=" + params.get("perPage") + "&searchName=" + searchName) :
                                ("?token=" + params.get("userToken") + "&page=" + params.get("page") + "&perPage=" + params.get("perPage") + "&searchName=" + searchName)), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        e.onError(ex);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a successful status with a non-blank body emits; other outcomes
                        // emit neither a value nor completion, leaving the listener uncalled.
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, so no explicit close is
                            // needed on this path.
                            String responseData = response.body().string();
                            if (StringUtils.isNotBlank(responseData)) {
                                e.onNext(responseData);
                                e.onComplete();
                            }
                        } else {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The unsuccessful path closes the response itself since its body is
                            // never read.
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
                                int code = jsonObject.getIntValue("code");
                                if (code == 0) {//成功
                                    JSONObject json = jsonObject.getJSONObject("data");
                                    // Paging values come from the outer data object and are passed
                                    // to the listener unchanged.
                                    int current_page = json.getIntValue("current_page");
                                    int perPage = json.getIntValue("perPage");
                                    List<VideoItem> list = new ArrayList<>();
                                    // The item array is nested inside data under the same key
                                    // name; each element is copied field by field as strings, and
                                    // missing keys become null.
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        VideoItem videoItem = new VideoItem();
                                        JSONObject j = jsonArray.getJSONObject(i);
                                        videoItem.setUid(j.getString("uid"));
                                        videoItem.setStore_id(j.getString("store_id"));
                                        videoItem.setVideo_id(j.getString("video_id"));
                                        videoItem.setDesc(j.getString("desc"));
                                        videoItem.setTitle(j.getString("title"));
                                        videoItem.setVideo_status(j.getString("video_status"));
                                        videoItem.setStore_name(j.getString("store_name"));
                                        videoItem.setLongitude(j.getString("longitude"));
                                        videoItem.setLatitude(j.getString("latitude"));
                                        videoItem.setFile(j.getString("file"));
                                        videoItem.setCover(j.getString("cover"));
                                        videoItem.setCollect(j.getString("collect"));
                                        videoItem.setUpload_name(j.getString("upload_name"));
                                        videoItem.setRelate_id(j.getString("relate_id"));
                                        videoItem.setWidth(j.getString("width"));
                                        videoItem.setHeight(j.getString("height"));
                                        videoItem.setShare_count(j.getString("share_count"));
                                        videoItem.setCollect_count(j.getString("collect_count"));
                                        videoItem.setComment_count(j.getString("comment_count"));
                                        videoItem.setType(j.getString("type"));
                                        videoItem.setGif(j.getString("gif"));
                                        videoItem.setHead(j.getString("head"));
                                        list.add(videoItem);
                                    }
                                    listener.onSearchVideoListSuccess(list, current_page, perPage);
                                } else if (code == 10000) {//token过期或被顶
                                    listener.onSearchVideoListTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                } else {//失败
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
