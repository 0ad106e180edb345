/*
 * Fetches one page of a store's videos with a GET request and hands the parsed items and the page
 * number to a listener. The subscribe body builds the query string, with or without a token, and
 * starts an asynchronous OkHttp call. The callback emits the body once or signals an error, and
 * observeOn delivers the result to the Android main thread. There onNext reads the paging object,
 * maps each row to a VideoItem and calls the listener. Result code 10000 reports a token problem,
 * and other nonzero codes only show the server's message.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.ShopVideoListListener;
import com.talvotia.mtx.model.ShopVideoListModel;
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

public class ShopVideoListModelImpl implements ShopVideoListModel {
    @Override
    public void getVideoList(Map<String, String> data, ShopVideoListListener shopVideoListListener) {
        // Emits at most one string, the body of a successful reply, from OkHttp's callback thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //1.okhttp3实现网络请求处理
                String url = "https://api.shop.example/v1/client/store/video/list";
                // An empty token leaves the token parameter out of the query. A null token throws
                // here, and Observable.create passes that throw to the empty onError below.
                if(data.get("userToken").equals("")){
                    // Example: page "1", perPage "10", storeID "5" give
                    // "...video/list?page=1&perPage=10&storeID=5". Values are not encoded.
                    url = url + "?page="+data.get("page")+"&perPage="+data.get("perPage")+"&storeID="+data.get("storeID");
                }else{
                    // With a token the same query gets "token=..." as its first parameter.
                    url = url + "?token="+data.get("userToken")+"&page="+data.get("page")+"&perPage="+data.get("perPage")+"&storeID="+data.get("storeID");
                }
                // On a non-2xx status or a blank body, only a log line is written (or nothing at
                // all) and the emitter never ends. On a network failure the emitter ends with an
                // error. The listener is not called in any of these cases.
                OkhttpUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //2.第一步:请求失败
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        // The error crosses to the main thread and ends in the observer's onError,
                        // which does nothing with it.
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            //3.请求成功
                            String responseDataString = response.body().string();
                            // onComplete follows the single onNext, so each subscription carries
                            // one page.
                            if (StringUtils.isNotBlank(responseDataString)) {
                                //3.1得到结果,rxjava发送给他的观察者辅助线程
                                emitter.onNext(responseDataString);
                                emitter.onComplete();
                            }
                        } else {
                            //3.请求有响应但失败
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The body is never read on this branch, so the response is closed to
                            // free the connection.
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
                    public void onNext(String responseDataString) {
                        //4.逻辑层处理
                        if (StringUtils.isNotBlank(responseDataString)) {
                            try {
                                // Any parse or lookup failure below is caught at the end and only
                                // printed.
                                JSONObject returnDataObject = JSON.parseObject(responseDataString);
                                int resultCode = returnDataObject.getIntValue("code");//获取返回结果
                                if (resultCode == 0) {
                                    //4.1 成功过后业务处理
                                    JSONObject responseData = returnDataObject.getJSONObject("data");
                                    // The page number comes from the outer "data" object and is 0
                                    // when absent. It is passed back with the items so the caller
                                    // can tell which page arrived.
                                    int currentPage = responseData.getIntValue("current_page");
                                    List<VideoItem> videoItems = new ArrayList<>();
                                    // The rows sit in a second "data" array nested inside the
                                    // paging object.
                                    JSONArray responseArrayData = responseData.getJSONArray("data");
                                    // One VideoItem is built per row, in reply order. Each field
                                    // is read as a string and is null when absent.
                                    for (int k = 0; k < responseArrayData.size(); k++) {
                                        VideoItem item = new VideoItem();
                                        JSONObject itemData = responseArrayData.getJSONObject(k);
                                        item.setUid(itemData.getString("uid"));
                                        item.setStore_id(itemData.getString("store_id"));
                                        item.setVideo_id(itemData.getString("video_id"));
                                        item.setDesc(itemData.getString("desc"));
                                        item.setTitle(itemData.getString("title"));
                                        item.setVideo_status(itemData.getString("video_status"));
                                        item.setStore_name(itemData.getString("store_name"));
                                        item.setLongitude(itemData.getString("longitude"));
                                        item.setLatitude(itemData.getString("latitude"));
                                        item.setFile(itemData.getString("file"));
                                        item.setCover(itemData.getString("cover"));
                                        item.setCollect(itemData.getString("collect"));
                                        item.setUpload_name(itemData.getString("upload_name"));
                                        item.setRelate_id(itemData.getString("relate_id"));
                                        item.setWidth(itemData.getString("width"));
                                        item.setHeight(itemData.getString("height"));
                                        item.setShare_count(itemData.getString("share_count"));
                                        item.setCollect_count(itemData.getString("collect_count"));
                                        item.setComment_count(itemData.getString("comment_count"));
                                        item.setType(itemData.getString("type"));
                                        // gif is always set to "" and is never read from the
                                        // reply.
                                        item.setGif("");
                                        item.setHead(itemData.getString("head"));
                                        videoItems.add(item);
                                    }
                                    // The items are delivered only after every row has parsed; an
                                    // exception midway delivers nothing.
                                    shopVideoListListener.onShopVideoListSuccess(videoItems, currentPage);
                                } else if (resultCode == 10000) {

                                    // For code 10000 the server's msg is shown first and the
                                    // token-error callback runs after it.
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                    shopVideoListListener.onShopVideoListTokenError();
                                } else {
                                    // Other nonzero codes only show msg.
                                    UIUtils.showToast(returnDataObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Receives network failures and throws from subscribe, and ignores them.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
