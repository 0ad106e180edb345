/*
 * Requests a list of dishes with a GET whose query always carries dishID and carries token only
 * when one is present, then converts the reply's data array into DishItem objects.
 * Observable.create bridges the OkHttp callback into a stream. The subscribe block runs on an IO
 * thread and emits the body text, and the observer on the main thread parses it. The observer then
 * calls DishListListener with the list or a token error, or calls nothing. A network failure is
 * only logged and emits nothing, so in that case the stream neither errors nor completes.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.DishItem;
import com.talvotia.mtx.listener.DishListListener;
import com.talvotia.mtx.model.DishListModel;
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
 * 按菜品 id（逗号分隔）获取推荐菜：图片、名称、描述
 */
public class DishListModelImpl implements DishListModel
{
    /**
     * params supplies dishID and an optional userToken. Both are pasted into the URL as given, so
     * they must already be URL-safe.
     */
    @Override
    public void getDishList(final Map<String, String> params, final DishListListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                // 无 token 时不带 token 参数
                String url = (!StringUtils.isNotBlank(params.get("userToken"))) ? ("https://api.example/v1/client/store/dish/list?dishID="+params.get("dishID")) : ("https://api.example/v1/client/store/dish/list?token="+params.get("userToken")+"&dishID="+params.get("dishID"));
                // Worked example: with userToken null or "" and dishID "3,7" the URL ends in
                // list?dishID=3,7. With token "abc" it ends in list?token=abc&dishID=3,7, because
                // the ternary negates isNotBlank.
                OkhttpUtil.get(url, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // No emitter call here: the observer receives nothing and the listener is
                        // never told of the failure.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if(response.isSuccessful())
                        {
                            // string() consumes and closes the body in one step, so the success
                            // branch needs no close().
                            String responseUserMsg = response.body().string();
                            // A blank body ends the flow silently, with neither onNext nor
                            // onComplete.
                            if(StringUtils.isNotBlank(responseUserMsg))
                            {
                                emitter.onNext(responseUserMsg);
                                emitter.onComplete();
                            }
                        }
                        else
                        {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The unread body is closed here. No emission follows, so the listener
                            // stays silent.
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

                                // A reply lacking code reads as 0 through getIntValue and is
                                // treated as success.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    // If data is absent, data.size() throws a NullPointerException
                                    // that the catch below swallows, so no listener call happens.
                                    JSONArray data = responseObj.getJSONArray("data");
                                    List<DishItem> list = new ArrayList<>();
                                    // An empty array still reaches the listener, as an empty list.
                                    for (int i = 0; i < data.size(); i++)
                                    {
                                        JSONObject obj = data.getJSONObject(i);
                                        DishItem item = new DishItem();
                                        // Absent url, title or description keys become null
                                        // through getString rather than failing.
                                        item.setUrl(obj.getString("url"));
                                        item.setTitle(obj.getString("title"));
                                        item.setDescription(obj.getString("description"));
                                        list.add(item);
                                    }
                                    // Items are passed in the same order as the server's array.
                                    listener.onDishListSuccess(list);
                                }
                                else if(code==10000)
                                {
                                    // Code 10000 notifies the listener before the server's msg is
                                    // toasted.
                                    listener.onDishListTokenError();
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                                else
                                {
                                    // Other non-zero codes only toast msg, leaving the listener
                                    // uncalled.
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Parse and shape errors end here, printed but not reported to the
                                // listener.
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
