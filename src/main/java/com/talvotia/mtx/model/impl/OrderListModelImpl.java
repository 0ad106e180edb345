/*
 * Fetches one page of the user's orders and turns the JSON reply into a list of OrderListItem plus
 * the page number the server reports, for an OrderListListener. The request runs inside an RxJava
 * Observable on the io scheduler, the OkHttp callback pushes a non-blank body into the emitter,
 * and the observer parses it on the Android main thread. Code 0 calls the success callback, 10000
 * calls the token-error callback and shows msg, and other codes only show msg. A network failure
 * or a non-2xx status only writes a log line, and a parsing exception is only printed, so in those
 * cases the listener hears nothing.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.OrderListItem;
import com.talvotia.mtx.listener.OrderListListener;
import com.talvotia.mtx.model.OrderListModel;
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

public class OrderListModelImpl implements OrderListModel {

    /**
     * Reads the userToken, page, perPage and type keys of params and places them in the query as
     * given.
     */
    @Override
    public void getOrderList(Map<String, String> params, OrderListListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String orderListUrl = "https://api.example/v1/client/order/list?token=" +
                        params.get("userToken") + "&page=" + params.get("page") +
                        "&perPage=" + params.get("perPage") + "&type=" + params.get("type");

                OkhttpUtil.get(orderListUrl, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only a log line is written; the emitter gets no item and no error, so
                        // the observer below is not called for this request.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads and closes the body; a blank body sends nothing, so
                            // the listener is not called.
                            String orderListJson = response.body().string();
                            if (StringUtils.isNotBlank(orderListJson)) {
                                emitter.onNext(orderListJson);
                                emitter.onComplete();
                            }
                        } else {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The body is not read on this branch, so closing the response is what
                            // releases its connection.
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
                    public void onNext(String orderListJson) {
                        if (StringUtils.isNotBlank(orderListJson)) {
                            try {
                                JSONObject orderListJsonObject = JSON.parseObject(orderListJson);
                                // getIntValue gives 0 for a missing code, which takes the success
                                // path.
                                int resultCode = orderListJsonObject.getIntValue("code");
                                if (resultCode == 0) {
                                    JSONObject orderListDataJsonObject = orderListJsonObject.getJSONObject("data");
                                    // current_page is passed to the listener with the list; a
                                    // missing value gives 0.
                                    int orderListPage = orderListDataJsonObject.getIntValue("current_page");
                                    // The cuid on the page wrapper is copied into every item as
                                    // its user id, while each order's own cuid becomes its sendId
                                    // below.
                                    String userID = orderListDataJsonObject.getString("cuid");
                                    // The orders sit in a second data array inside the first data
                                    // object; an empty array gives an empty list and still calls
                                    // the success callback.
                                    JSONArray orderListJsonArray = orderListDataJsonObject.getJSONArray("data");
                                    List<OrderListItem> orderListItemList = new ArrayList<>();
                                    for (int i = 0, size = orderListJsonArray.size(); i < size; i++) {
                                        JSONObject orderListItemJsonObject = orderListJsonArray.getJSONObject(i);
                                        OrderListItem orderListItem = new OrderListItem();
                                        orderListItem.setUserId(userID);
                                        orderListItem.setId(orderListItemJsonObject.getString("id"));
                                        orderListItem.setRepastRequireID(orderListItemJsonObject.getString("repastRequireID"));
                                        orderListItem.setOrderNum(orderListItemJsonObject.getString("orderNum"));
                                        orderListItem.setSerial(orderListItemJsonObject.getString("serial"));
                                        orderListItem.setStoreID(orderListItemJsonObject.getString("storeID"));
                                        orderListItem.setStatus(orderListItemJsonObject.getString("status"));
                                        orderListItem.setSendId(orderListItemJsonObject.getString("cuid"));
                                        orderListItem.setReplaceCuid(orderListItemJsonObject.getString("replaceCuid"));
                                        orderListItem.setCreateAt(orderListItemJsonObject.getString("createAt"));
                                        // companyusers, requirements and store are read for every
                                        // order, so one order lacking any of them aborts the whole
                                        // page through the catch.
                                        JSONObject sendJsonObject = orderListItemJsonObject.getJSONObject("companyusers");
                                        orderListItem.setSendName(sendJsonObject.getString("userName"));
                                        orderListItem.setSendMobile(sendJsonObject.getString("mobile"));
                                        JSONObject requirementsJsonObject = orderListItemJsonObject.getJSONObject("requirements");
                                        orderListItem.setSubscribePeople(requirementsJsonObject.getString("subscribePeople"));
                                        orderListItem.setSubscribeTime(requirementsJsonObject.getString("subscribeTime"));
                                        JSONObject storeJsonObject = orderListItemJsonObject.getJSONObject("store");
                                        orderListItem.setStoreName(storeJsonObject.getString("storeName"));
                                        // Every facadePic entry is copied as a string; a missing
                                        // array makes size() throw.
                                        JSONArray facadePicJsonArray = storeJsonObject.getJSONArray("facadePic");
                                        List<String> facadePicList = new ArrayList<>();
                                        for (int j = 0, facadePicSize = facadePicJsonArray.size(); j < facadePicSize; j++) {
                                            facadePicList.add(facadePicJsonArray.getString(j));
                                        }
                                        orderListItem.setFacadePic(facadePicList);
                                        // Only statuses 7 and 8 read pays; for other statuses the
                                        // pay fields stay unset, and a missing status makes equals
                                        // throw.
                                        if (orderListItem.getStatus().equals("7") || orderListItem.getStatus().equals("8")) {
                                            JSONObject paysJsonObject = orderListItemJsonObject.getJSONObject("pays");
                                            orderListItem.setPayCreateAt(paysJsonObject.getString("createAt"));
                                            orderListItem.setPayCount(paysJsonObject.getString("payCount"));
                                        }
                                        orderListItemList.add(orderListItem);
                                    }
                                    // For example, a reply with current_page 2 and three orders
                                    // gives a list of three items and page 2.
                                    listener.onOrderListSuccess(orderListItemList, orderListPage);
                                } else if (resultCode == 10000) {
                                    // The token-error callback runs before the toast with the
                                    // reply's msg.
                                    listener.onOrderListTokenError();
                                    UIUtils.showToast(orderListJsonObject.getString("msg"));
                                } else {
                                    // Other codes only show msg and leave the listener uncalled.
                                    UIUtils.showToast(orderListJsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Any exception drops the whole page: the stack trace is printed
                                // and the listener is not called.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Does nothing; an exception thrown from subscribe while starting the request
                    // would end here, since Observable.create routes it to onError.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }
}
