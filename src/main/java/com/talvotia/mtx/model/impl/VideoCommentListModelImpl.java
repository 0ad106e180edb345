/*
 * Loads the comments for one video, identified by relateID, and gives the listener a list of
 * VideoCommentItem in server order. The request URL carries relateID and, when present, the token.
 * An RxJava Observable wraps the OkHttp callback, which emits the raw body once, and an Observer
 * on the Android main thread parses the reply. Code 0 builds the list from data, code 10000 calls
 * the token-error callback and toasts, and other codes only toast.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.VideoCommentItem;
import com.talvotia.mtx.listener.VideoCommentListListener;
import com.talvotia.mtx.model.VideoCommentListModel;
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

/**
 * 视频评论列表：成功后连同 relateID 交给监听
 */
public class VideoCommentListModelImpl implements VideoCommentListModel
{
    @Override
    public void getVideoCommentList(final Map<String, String> params, final VideoCommentListListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                // 无 token 时不带 token 参数
                String url = (!StringUtils.isNotBlank(params.get("userToken"))) ? ("https://api.example/v1/client/video/comment/list?relateID="+params.get("relateID")) : ("https://api.example/v1/client/video/comment/list?token="+params.get("userToken")+"&relateID="+params.get("relateID"));
                // With userToken abc and relateID 7 the query is token=abc&relateID=7, and with a
                // blank token it is relateID=7 alone. Neither value is URL-encoded.
                OkhttpUtil.get(url, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // The emitter gets nothing on failure, so the listener is never called for
                        // this request.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if(response.isSuccessful())
                        {
                            // The body is read in full and closed by string().
                            String responseUserMsg = response.body().string();
                            if(StringUtils.isNotBlank(responseUserMsg))
                            {
                                // One emitted reply, then completion; blank bodies emit nothing.
                                emitter.onNext(responseUserMsg);
                                emitter.onComplete();
                            }
                        }
                        else
                        {
                            // On a non-2xx status the body is left unread, so the response is
                            // closed explicitly.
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

                                // getIntValue yields 0 when code is absent, which counts as
                                // success.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    // A missing data array makes data null, and size() below
                                    // throws, ending in the catch with no callback.
                                    JSONArray data = responseObj.getJSONArray("data");
                                    List<VideoCommentItem> list = new ArrayList<>();
                                    // An empty data array still reaches the listener, as an empty
                                    // list.
                                    for (int i = 0; i < data.size(); i++)
                                    {
                                        JSONObject obj = data.getJSONObject(i);
                                        VideoCommentItem item = new VideoCommentItem();
                                        // Each field is copied as text with getString; a missing
                                        // key leaves that field null.
                                        item.setHead(obj.getString("head"));
                                        item.setUser_name(obj.getString("user_name"));
                                        item.setContent(obj.getString("content"));
                                        item.setCreate_at(obj.getString("create_at"));
                                        list.add(item);
                                    }
                                    // relateID is taken from the request params, not from the
                                    // reply, so the listener gets the id this request asked for.
                                    listener.onVideoCommentListSuccess(list, params.get("relateID"));
                                }
                                else if(code==10000)
                                {
                                    // The token-error callback comes before the toast of the
                                    // server's msg.
                                    listener.onVideoCommentListTokenError();
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                                else
                                {
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Malformed JSON stops here, and no list is passed on.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Exceptions thrown in subscribe() arrive here via Observable.create and are
                    // ignored.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
