/*
 * Loads one page of recommended videos near a location with a GET whose query depends on whether a
 * token is present. It hands the parsed VideoItem list, with paging data, to a
 * HomeRecommendVideoListListener. The OkHttp callback pushes a non-blank successful body into a
 * one-shot Observable, and observeOn delivers it to the main thread. There onNext parses it and
 * picks a callback from the response code. A transport failure or HTTP error status only writes a
 * log entry and leaves the stream without any event, so the listener is not called.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.HomeRecommendVideoListListener;
import com.talvotia.mtx.model.HomeRecommendVideoListModel;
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

/** 首页--为你推荐列表
 */
public class HomeRecommendVideoListModelImpl implements HomeRecommendVideoListModel {

    /**
     * Reads userToken, longitude, latitude and page from params. perPage is fixed at 30 in the
     * request, whatever params holds.
     */
    @Override
    public void getRecommendList(Map<String, String> params, HomeRecommendVideoListListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // An empty userToken drops the token parameter; any other value, e.g. t with page
                // 3, gives ?token=t&longitude=..&latitude=..&page=3&perPage=30&type=1&recommend=2.
                // The trailing + 2 appends the character 2. A null userToken makes equals throw
                // inside subscribe. RxJava routes that to the observer's empty onError, so no
                // request is sent.
                OkhttpUtil.get("https://api.example/v1/client/video/recommend/list" + (params.get("userToken").equals("") ?
                                ("?" + "longitude="+ UIUtils.setLatLngDecimal(params.get("longitude")) + "&latitude=" + UIUtils.setLatLngDecimal(params.get("latitude")) +
                                        "&page="+ params.get("page")+"&perPage=30&type=1&recommend="+ 2)
                                : ("?"+"token="+ params.get("userToken") + "&longitude="+ UIUtils.setLatLngDecimal(params.get("longitude")) + "&latitude="+
                                UIUtils.setLatLngDecimal(params.get("latitude")) + "&page="+ params.get("page")+"&perPage=30&type=1&recommend="+ 2)),
                        new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No emitter call follows, so the stream neither receives a value nor
                        // ends.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads and closes the body. A blank body emits nothing.
                            String result = response.body().string();
                            if (StringUtils.isNotBlank(result)) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }
                        }else {
                            // Error status: the body is closed unread and logged, and nothing is
                            // emitted.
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
                    public void onNext(String result) {
                        if(StringUtils.isNotBlank(result)){
                            try{
                                JSONObject jsonObject = JSON.parseObject(result);
                                // getIntValue returns 0 for an absent code, so such a reply is
                                // handled as success.
                                int code = jsonObject.getIntValue("code");
                                if(code == 0){
                                    // Both paging values come from the reply's data object and are
                                    // 0 when absent. perPage is the server's figure, which need
                                    // not match the 30 requested.
                                    JSONObject objData = jsonObject.getJSONObject("data");
                                    //当前页
                                    int currentPage = objData.getIntValue("current_page");
                                    //每页显示数
                                    int perPage = objData.getIntValue("perPage");
                                    List<VideoItem>mList = new ArrayList<>();
                                    JSONArray dataArr = objData.getJSONArray("data");
                                    for(int i = 0; i< dataArr.size(); i++){
                                        VideoItem item = new VideoItem();
                                        // Each element is copied field by field as strings,
                                        // including numeric-looking ones such as width, height and
                                        // the counts. A missing key leaves that field null.
                                        JSONObject obj = dataArr.getJSONObject(i);
                                        item.setUid(obj.getString("uid"));
                                        item.setStore_id(obj.getString("store_id"));
                                        item.setVideo_id(obj.getString("video_id"));
                                        item.setDesc(obj.getString("desc"));
                                        item.setTitle(obj.getString("title"));
                                        item.setVideo_status(obj.getString("video_status"));
                                        item.setStore_name(obj.getString("store_name"));
                                        item.setLongitude(obj.getString("longitude"));
                                        item.setLatitude(obj.getString("latitude"));
                                        item.setFile(obj.getString("file"));
                                        item.setCover(obj.getString("cover"));
                                        item.setCollect(obj.getString("collect"));
                                        item.setUpload_name(obj.getString("upload_name"));
                                        item.setRelate_id(obj.getString("relate_id"));
                                        item.setWidth(obj.getString("width"));
                                        item.setHeight(obj.getString("height"));
                                        item.setShare_count(obj.getString("share_count"));
                                        item.setCollect_count(obj.getString("collect_count"));
                                        item.setComment_count(obj.getString("comment_count"));
                                        item.setType(obj.getString("type"));
                                        item.setGif(obj.getString("gif"));
                                        item.setHead(obj.getString("head"));
                                        mList.add(item);
                                    }
                                    // Called with the full page list; an empty data array gives an
                                    // empty list together with the server's paging values.
                                    listener.onHomeRecommendVideoListSuccess(mList, currentPage, perPage);
                                }else if(code == 10000){//token过期
                                    // Here msg is shown before the token callback runs.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                    listener.onHomeRecommendVideoListTokenError();
                                }else{
                                    // Other non-zero codes only show msg; the listener is not
                                    // called.
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // A missing data object or array, or a body that is not a JSON
                                // object, ends here with no callback.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Receives exceptions thrown inside subscribe, such as the null-token case
                    // above, and ignores them.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
