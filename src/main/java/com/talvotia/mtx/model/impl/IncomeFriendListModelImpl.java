/*
 * Fetches one page of invited friends with a GET carrying token, page and perPage, and passes the
 * parsed rows and the reply's page number to IncomeFriendListListener. An Observable wraps the
 * OkHttp callback. The subscribe block runs on an IO thread and emits the body text, and the
 * observer on the main thread parses the nested data object into IncomeFriendItem objects. Only an
 * HTTP success with a non-blank body reaches the observer, and the listener is called only for
 * codes 0 and 10000.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.IncomeFriendItem;
import com.talvotia.mtx.listener.IncomeFriendListListener;
import com.talvotia.mtx.model.IncomeFriendListModel;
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
 * Loads one page of invited friends, then hands the list and the server's current page number to the listener on the main thread.
 */
public class IncomeFriendListModelImpl implements IncomeFriendListModel {

    /**
     * params needs userToken, page and perPage. The call returns at once, and the result arrives
     * on the main thread.
     */
    @Override
    public void getFriendList(final Map<String, String> params, final IncomeFriendListListener listener) {
        ObservableOnSubscribe onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Values are concatenated raw. For example, page "2" and perPage "10" give
                // list?token=abc&page=2&perPage=10, and a missing key appears as the text null.
                OkhttpUtil.get("https://api.example/v1/client/distribution/friend/list"
                        + "?token=" + params.get("userToken")
                        + "&page=" + params.get("page")
                        + "&perPage=" + params.get("perPage")
                        , new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // Only logged: no emission, so the listener is not told of the failure.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the body to the end and closes it.
                            String jsonStr = response.body().string();
                            if (StringUtils.isNotBlank(jsonStr)) {
                                emitter.onNext(jsonStr);
                                emitter.onComplete();
                            }
                        } else {
                            // The body is closed because it was never read. Nothing is emitted, so
                            // the listener stays silent.
                            response.close();
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                        }
                    }
                });
            }
        };
        Observable observable = Observable.create(onSubscribe);
        Observer observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String jsonStr) {
                if (StringUtils.isNotBlank(jsonStr)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonStr);
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            // In this reply, data is an object holding current_page and a nested
                            // data array, not a bare array.
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            // The page number comes from the server rather than from params. A
                            // missing current_page yields 0.
                            int currentPage = dataObj.getIntValue("current_page");
                            JSONArray listArr = dataObj.getJSONArray("data");
                            List<IncomeFriendItem> list = new ArrayList<>();
                            // A missing inner array makes size() throw, and the catch below
                            // swallows it.
                            for (int i = 0; i < listArr.size(); i++) {
                                JSONObject obj = listArr.getJSONObject(i);
                                IncomeFriendItem item = new IncomeFriendItem();
                                item.setName(obj.getString("name"));
                                // order_price and price stay as strings, so no number parsing can
                                // fail here, and absent keys become null.
                                item.setOrder_price(obj.getString("order_price"));
                                item.setPrice(obj.getString("price"));
                                list.add(item);
                            }
                            // List and page travel together so the caller can tell which page
                            // these rows belong to.
                            listener.onIncomeFriendListSuccess(list, currentPage);
                        } else if (code == 10000) {
                            // Code 10000 reports the token error and then toasts msg.
                            listener.onIncomeFriendListTokenError();
                            UIUtils.showToast(jsonObject.getString("msg"));
                        } else {
                            // Other non-zero codes only toast msg.
                            UIUtils.showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Parse errors are printed and dropped, and the listener is not called.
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
        };
        // Subscription runs on an IO thread, and the observer on the main thread with a buffer of
        // 100.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(observer);
    }
}
