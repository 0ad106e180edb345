/*
 * Fetches share, collect and comment counts for a set of videos and hands them to the listener as
 * VideoInfoCountItem objects. The relateIDs parameter is URL-encoded into a GET query inside an
 * RxJava Observable. The OkHttp callback emits the raw body once, and an Observer on the Android
 * main thread parses it. Code 0 builds one item per element of data, code 10000 calls the
 * token-error callback and toasts, and other codes only toast. No token is sent with this request.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoInfoCountItem;
import com.talvotia.mtx.listener.VideoInfoCountListener;
import com.talvotia.mtx.model.VideoInfoCountModel;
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

/**
 * 按视频 id 列表（如 "[42]"）获取分享、收藏、评论数
 */
public class VideoInfoCountModelImpl implements VideoInfoCountModel
{
    @Override
    public void getVideoInfoCount(final Map<String, String> params, final VideoInfoCountListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                // URLEncoder turns [42] into %5B42%5D and [42,43] into %5B42%2C43%5D. A null
                // relateIDs makes encode throw, and Observable.create passes that exception to
                // onError.
                String url = "https://api.example/v1/client/video/count/list?relateIDs=" + URLEncoder.encode(params.get("relateIDs"), "UTF-8");
                OkhttpUtil.get(url, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Only a log line is written; the emitter is not told, so no listener
                        // method runs.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if(response.isSuccessful())
                        {
                            // Reading via string() also closes the body.
                            String responseUserMsg = response.body().string();
                            if(StringUtils.isNotBlank(responseUserMsg))
                            {
                                // Emits the single reply, then completes; a blank body emits
                                // nothing.
                                emitter.onNext(responseUserMsg);
                                emitter.onComplete();
                            }
                        }
                        else
                        {
                            // The response is closed because its body is not consumed on this
                            // branch.
                            response.close();
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),false,100)
                .subscribe(new Observer<String>()
                {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(String s)
                    {
                        if(StringUtils.isNotBlank(s))
                        {
                            try
                            {
                                JSONObject responseObj = JSON.parseObject(s);

                                // A missing code reads as 0 and is taken as success.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    // If data is missing, data is null, and the loop's size()
                                    // throws into the catch.
                                    JSONArray data = responseObj.getJSONArray("data");
                                    List<VideoInfoCountItem> list = new ArrayList<>();
                                    // Items are added in the server array's order; nothing here
                                    // re-sorts them to match relateIDs.
                                    for (int i = 0; i < data.size(); i++)
                                    {
                                        JSONObject obj = data.getJSONObject(i);
                                        VideoInfoCountItem item = new VideoInfoCountItem();
                                        // Counts are read as text: a numeric share_count of 3
                                        // becomes "3", and an absent field stays null.
                                        item.setRelate_id(obj.getString("relate_id"));
                                        item.setShare_count(obj.getString("share_count"));
                                        item.setCollect_count(obj.getString("collect_count"));
                                        item.setComment_count(obj.getString("comment_count"));
                                        list.add(item);
                                    }
                                    // An empty data array is still delivered, as an empty list.
                                    listener.onVideoInfoCountSuccess(list);
                                }
                                else if(code==10000)
                                {
                                    // Code 10000 calls the token-error callback first, then toasts
                                    // the server's msg.
                                    listener.onVideoInfoCountTokenError();
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                                else
                                {
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Parse failures are printed, and the listener is not called.
                                e.printStackTrace();
                            }
                        }
                    }

                    // The encode exception from subscribe() ends here with no listener call.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
