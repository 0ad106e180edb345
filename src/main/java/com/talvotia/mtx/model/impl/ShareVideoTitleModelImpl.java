/*
 * Looks up a share title for a video and returns it to a ShareVideoTitleListener, together with
 * values the caller put in the map. getShareVideoTitle sends relateID as a GET query from inside
 * an Observable, and a non-blank body reaches a main-thread Observer. On code 0 the Observer reads
 * data.title and calls onShareVideoTitleSuccess with relateID, videoCover, videoDesc, that title
 * and pos as an int. All other codes only show the server message, and network failures are only
 * logged.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.listener.ShareVideoTitleListener;
import com.talvotia.mtx.model.ShareVideoTitleModel;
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

public class ShareVideoTitleModelImpl implements ShareVideoTitleModel
{
    @Override
    public void getShareVideoTitle(final Map<String, String> params, final ShareVideoTitleListener listener)
    {

        // subscribeOn(io) issues the request off the calling thread, and observeOn(mainThread,
        // false, 100) parses the reply and calls the listener on the UI thread.
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                // Only relateID goes to the server; videoCover, videoDesc and pos stay in the map
                // until the reply arrives.
                OkhttpUtil.get("https://api.example/v1/client/video/share/title"+"?relateID="+params.get("relateID"), new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Only a log entry is written; no event reaches the Observer, so the
                        // listener is not called.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // A blank 2xx body emits nothing and leaves the stream open; non-2xx
                        // statuses are logged and the unread body is closed.
                        if(response.isSuccessful())
                        {
                            String responseUserMsg = response.body().string();
                            if(StringUtils.isNotBlank(responseUserMsg))
                            {
                                emitter.onNext(responseUserMsg);
                                emitter.onComplete();
                            }
                        }
                        else
                        {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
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
                                // getIntValue yields 0 when code is absent, which routes the reply
                                // into the success branch.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    JSONObject data_obj = responseObj.getJSONObject("data");
                                    String title = data_obj.getString("title");
                                    // The map is read again here on the main thread, so the caller
                                    // must keep these keys in place until the reply. pos must
                                    // parse as an int, so "3" gives 3. A missing or non-numeric
                                    // pos throws NumberFormatException into the catch, and the
                                    // listener is not called.
                                    listener.onShareVideoTitleSuccess(params.get("relateID"),params.get("videoCover"),params.get("videoDesc"),title,Integer.parseInt(params.get("pos")));
                                }
                                else if(code==10000)
                                {
                                    // 10000 is handled like any other non-zero code: only msg is
                                    // shown and the listener gets no callback.
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                                else
                                {
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // JSON or number parse errors are printed and swallowed.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
