/*
 * Fetches the detail of one order and turns the JSON reply into an OrderInfoItem, a list of
 * MenuRightItem dishes and a menu description for an OrderInfoListener. The request is built and
 * sent inside an RxJava Observable subscribed on the io scheduler. The OkHttp callback pushes the
 * raw body into the emitter, and the observer, moved to the Android main thread, parses it. The
 * result code picks the path: 0 fills the item and calls the success callback, 10000 calls the
 * token-error callback and shows the reply's msg, and any other code only shows msg. Any exception
 * while parsing is printed and ends the work without calling the listener.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.domain.OrderInfoItem;
import com.talvotia.mtx.listener.OrderInfoListener;
import com.talvotia.mtx.model.OrderInfoModel;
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
 * Holds no fields; each getOrderInfo call builds its own Observable and observer, so calls share
 * no state.
 */
public class OrderInfoModelImpl implements OrderInfoModel {

    /**
     * Reads the "userToken" and "orderId" keys of params; the listener is only ever called from
     * onNext, on the main thread.
     */
    @Override
    public void getOrderInfo(Map<String, String> params, OrderInfoListener listener) {
        // Emits at most one item: the body of a successful, non-blank response. A network failure
        // writes a log line and ends the stream with an error, a non-2xx status only writes a log
        // line, and a blank body emits nothing, so in those cases the listener is not called.
        Observable.create(new ObservableOnSubscribe<String>() {

            // Runs once per subscription on an io scheduler thread because of subscribeOn below;
            // the values are joined into the query as given, so a missing key puts the text null
            // in the URL.
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String orderInfoUrl = "https://api.example/v1/client/order/detail?token=" +
                        params.get("userToken") + "&orderID=" + params.get("orderId");
                // The callback is the only link between the HTTP call and the emitter, so every
                // outcome of the request has to become an emitter call or a log line here.
                OkhttpUtil.get(orderInfoUrl, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The log line is written before the error is sent; the error then reaches
                        // the empty onError below, so the listener learns nothing of the failure.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp counts a status from 200 to 299 as successful.
                        if (response.isSuccessful()) {
                            // string() reads the whole body into memory and closes it, so the body
                            // cannot be read a second time.
                            String orderInfoJson = response.body().string();
                            if (StringUtils.isNotBlank(orderInfoJson)) {
                                emitter.onNext(orderInfoJson);
                                emitter.onComplete();
                            }
                        } else {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            // The body is never read on this branch, so closing the response is
                            // what releases its connection.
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

                    // Runs on the main thread, so the listener and the toasts below are called
                    // from there.
                    @Override
                    public void onNext(String orderInfoJson) {
                        // The emitter only sends non-blank bodies, so this check passes for every
                        // item that arrives here.
                        if (StringUtils.isNotBlank(orderInfoJson)) {
                            try {
                                // Malformed JSON throws here and lands in the catch at the end,
                                // which skips the listener.
                                JSONObject orderInfoJsonObject = JSON.parseObject(orderInfoJson);
                                // fastjson's getIntValue gives 0 when code is missing, so a reply
                                // without a code field takes the success path.
                                int resultCode = orderInfoJsonObject.getIntValue("code");
                                if (resultCode == 0) {
                                    // If data is missing this is null and the first getString
                                    // below throws, which the catch turns into a printed stack
                                    // trace.
                                    JSONObject orderInfoDataJsonObject = orderInfoJsonObject.getJSONObject("data");
                                    OrderInfoItem orderInfoItem = new OrderInfoItem();
                                    // Top-level fields are copied as strings; getString turns
                                    // numbers into their text form, so an id of 42 becomes "42".
                                    orderInfoItem.setId(orderInfoDataJsonObject.getString("id"));
                                    orderInfoItem.setOrderNum(orderInfoDataJsonObject.getString("orderNum"));
                                    orderInfoItem.setSerial(orderInfoDataJsonObject.getString("serial"));
                                    orderInfoItem.setRepastRequireID(orderInfoDataJsonObject.getString("repastRequireID"));
                                    orderInfoItem.setStatus(orderInfoDataJsonObject.getString("status"));
                                    orderInfoItem.setCuid(orderInfoDataJsonObject.getString("cuid"));
                                    orderInfoItem.setCompanyID(orderInfoDataJsonObject.getString("companyID"));
                                    orderInfoItem.setSuid(orderInfoDataJsonObject.getString("suid"));
                                    orderInfoItem.setStoreID(orderInfoDataJsonObject.getString("storeID"));
                                    orderInfoItem.setCreateAt(orderInfoDataJsonObject.getString("createAt"));
                                    orderInfoItem.setUpdateAt(orderInfoDataJsonObject.getString("updateAt"));
                                    // currentCuid, not the order's own cuid, becomes the item's
                                    // user id.
                                    orderInfoItem.setUserId(orderInfoDataJsonObject.getString("currentCuid"));
                                    // The order's top-level payCount goes to sendPayCount; the
                                    // pays object's payCount goes to payCount further down, for
                                    // the statuses that read pays.
                                    orderInfoItem.setSendPayCount(orderInfoDataJsonObject.getString("payCount"));
                                    orderInfoItem.setAmount(orderInfoDataJsonObject.getString("amount"));
                                    // store, requirements and companyusers are read for every
                                    // status, so any of them being absent aborts the whole parse
                                    // through the catch.
                                    JSONObject storeJsonObject = orderInfoDataJsonObject.getJSONObject("store");
                                    orderInfoItem.setStoreName(storeJsonObject.getString("storeName"));
                                    orderInfoItem.setLongitude(storeJsonObject.getString("longitude"));
                                    orderInfoItem.setLatitude(storeJsonObject.getString("latitude"));
                                    orderInfoItem.setAddress(storeJsonObject.getString("address"));
                                    orderInfoItem.setDistrictAdCode(storeJsonObject.getString("districtAdCode"));
                                    orderInfoItem.setReceptionNumber(storeJsonObject.getString("receptionNumber"));
                                    // facade and inStore are copied element by element as strings;
                                    // an empty array gives an empty list, while a missing one
                                    // makes size() throw.
                                    JSONArray storeFacadeJsonArray = storeJsonObject.getJSONArray("facade");
                                    List<String> facadeList = new ArrayList<>();
                                    for (int i = 0,size = storeFacadeJsonArray.size(); i < size; i++) {
                                        facadeList.add(storeFacadeJsonArray.getString(i));
                                    }
                                    orderInfoItem.setFacade(facadeList);
                                    JSONArray storeInStoreJsonArray = storeJsonObject.getJSONArray("inStore");
                                    List<String> inStoreList = new ArrayList<>();
                                    for (int i = 0,size = storeInStoreJsonArray.size(); i < size; i++) {
                                        inStoreList.add(storeInStoreJsonArray.getString(i));
                                    }
                                    orderInfoItem.setInStore(inStoreList);
                                    JSONObject requirementsJsonObject = orderInfoDataJsonObject.getJSONObject("requirements");
                                    orderInfoItem.setSubscribePeople(requirementsJsonObject.getString("subscribePeople"));
                                    orderInfoItem.setSubscribeTime(requirementsJsonObject.getString("subscribeTime"));
                                    orderInfoItem.setSubscribeBalcony(requirementsJsonObject.getString("subscribeBalcony"));
                                    orderInfoItem.setRemark(requirementsJsonObject.getString("remark"));
                                    // companyusers supplies the name and mobile of the user on the
                                    // order, stored as userName and userMobile.
                                    JSONObject companyuserJsonObject = orderInfoDataJsonObject.getJSONObject("companyusers");
                                    orderInfoItem.setUserName(companyuserJsonObject.getString("userName"));
                                    orderInfoItem.setUserMobile(companyuserJsonObject.getString("mobile"));
                                    orderInfoItem.setIsCompanyUser(orderInfoDataJsonObject.getString("isCompanyUser"));
                                    // Which of bill, pays, refund and replace_user are read depends on the order status
                                    if (orderInfoItem.getStatus().equals("2")
                                            || orderInfoItem.getStatus().equals("4")
                                            || orderInfoItem.getStatus().equals("6")) {
                                        // Statuses 2, 4 and 6 read bill and replace_user but not
                                        // pays, so the pay fields stay unset for them. A missing
                                        // status makes getStatus() null and the first equals call
                                        // throw, ending in the catch.
                                        JSONObject billJsonObject = orderInfoDataJsonObject.getJSONObject("bill");
                                        orderInfoItem.setRepastOrderID(billJsonObject.getString("repastOrderID"));
                                        orderInfoItem.setBillTitle(billJsonObject.getString("title"));
                                        orderInfoItem.setIdentifyNumber(billJsonObject.getString("identifyNumber"));
                                        JSONObject replaceJsonObject = orderInfoDataJsonObject.getJSONObject("replace_user");
                                        orderInfoItem.setReceiveId(replaceJsonObject.getString("cuid"));
                                        orderInfoItem.setReceiveName(replaceJsonObject.getString("userName"));
                                        orderInfoItem.setReceiveMobile(replaceJsonObject.getString("mobile"));
                                    } else if (orderInfoItem.getStatus().equals("7")) {
                                        JSONObject billJsonObject = orderInfoDataJsonObject.getJSONObject("bill");
                                        orderInfoItem.setRepastOrderID(billJsonObject.getString("repastOrderID"));
                                        orderInfoItem.setBillTitle(billJsonObject.getString("title"));
                                        orderInfoItem.setIdentifyNumber(billJsonObject.getString("identifyNumber"));
                                        JSONObject paysJsonObject = orderInfoDataJsonObject.getJSONObject("pays");
                                        orderInfoItem.setPayOrderID(paysJsonObject.getString("orderID"));
                                        orderInfoItem.setPayCreateAt(paysJsonObject.getString("createAt"));
                                        orderInfoItem.setPayCount(paysJsonObject.getString("payCount"));
                                    } else if (orderInfoItem.getStatus().equals("8")) {
                                        JSONObject billJsonObject = orderInfoDataJsonObject.getJSONObject("bill");
                                        orderInfoItem.setRepastOrderID(billJsonObject.getString("repastOrderID"));
                                        orderInfoItem.setBillTitle(billJsonObject.getString("title"));
                                        orderInfoItem.setIdentifyNumber(billJsonObject.getString("identifyNumber"));
                                        JSONObject paysJsonObject = orderInfoDataJsonObject.getJSONObject("pays");
                                        orderInfoItem.setPayOrderID(paysJsonObject.getString("orderID"));
                                        orderInfoItem.setPayCreateAt(paysJsonObject.getString("createAt"));
                                        orderInfoItem.setPayCount(paysJsonObject.getString("payCount"));
                                        JSONObject replaceJsonObject = orderInfoDataJsonObject.getJSONObject("replace_user");
                                        orderInfoItem.setReceiveId(replaceJsonObject.getString("cuid"));
                                        orderInfoItem.setReceiveName(replaceJsonObject.getString("userName"));
                                        orderInfoItem.setReceiveMobile(replaceJsonObject.getString("mobile"));
                                    } else if (orderInfoItem.getStatus().equals("9") || orderInfoItem.getStatus().equals("10")) {
                                        JSONObject billJsonObject = orderInfoDataJsonObject.getJSONObject("bill");
                                        orderInfoItem.setRepastOrderID(billJsonObject.getString("repastOrderID"));
                                        orderInfoItem.setBillTitle(billJsonObject.getString("title"));
                                        orderInfoItem.setIdentifyNumber(billJsonObject.getString("identifyNumber"));
                                        JSONObject paysJsonObject = orderInfoDataJsonObject.getJSONObject("pays");
                                        orderInfoItem.setPayOrderID(paysJsonObject.getString("orderID"));
                                        orderInfoItem.setPayCreateAt(paysJsonObject.getString("createAt"));
                                        orderInfoItem.setPayCount(paysJsonObject.getString("payCount"));
                                        JSONObject refundJsonObject = orderInfoDataJsonObject.getJSONObject("refund");
                                        orderInfoItem.setRefundStatus(refundJsonObject.getString("status"));
                                        orderInfoItem.setRefundCount(refundJsonObject.getString("refundCount"));
                                        // Within this branch only status 10 adds the replace_user
                                        // details; status 9 leaves them unset.
                                        if (orderInfoItem.getStatus().equals("10")) {
                                            JSONObject replaceJsonObject = orderInfoDataJsonObject.getJSONObject("replace_user");
                                            orderInfoItem.setReceiveId(replaceJsonObject.getString("cuid"));
                                            orderInfoItem.setReceiveName(replaceJsonObject.getString("userName"));
                                            orderInfoItem.setReceiveMobile(replaceJsonObject.getString("mobile"));
                                        }
                                    }
                                    // menu must be present, since isEmpty() on a missing menu
                                    // throws; an empty object {} gives an empty dish list and the
                                    // default description below.
                                    JSONObject menuJsonObject = orderInfoDataJsonObject.getJSONObject("menu");
                                    List<MenuRightItem> menuRightItemList = new ArrayList<>();
                                    // Passed to the listener as "" when the menu object is empty.
                                    String menuDesc = "";
                                    if(!menuJsonObject.isEmpty()) {
                                        menuDesc = menuJsonObject.getString("desc");
                                        JSONArray goodsJsonArray = menuJsonObject.getJSONArray("goods");
                                        // Each goods entry becomes one MenuRightItem, kept in
                                        // reply order.
                                        for (int i = 0, size = goodsJsonArray.size(); i < size; i++) {
                                            JSONObject goodsJsonObject = goodsJsonArray.getJSONObject(i);
                                            MenuRightItem menuRightItem = new MenuRightItem();
                                            menuRightItem.setId(goodsJsonObject.getString("goods_id"));
                                            menuRightItem.setName(goodsJsonObject.getString("title"));
                                            JSONArray goodsPicJSONArray = goodsJsonObject.getJSONArray("pic");
                                            // Only the first picture is used; with no pictures the
                                            // image is "", while a missing pic array makes size()
                                            // throw.
                                            if (goodsPicJSONArray.size() > 0) {
                                                menuRightItem.setImg(goodsPicJSONArray.getString(0));
                                            } else {
                                                menuRightItem.setImg("");
                                            }
                                            menuRightItem.setDesc(goodsJsonObject.getString("desc"));
                                            menuRightItem.setPrice(goodsJsonObject.getString("price"));
                                            // The header fields, sort and headerIndex are fixed
                                            // values rather than read from the reply, and the
                                            // store id comes from the order, so every dish carries
                                            // the order's store.
                                            menuRightItem.setHeaderId("");
                                            menuRightItem.setStore_id(orderInfoItem.getStoreID());
                                            menuRightItem.setVersion(goodsJsonObject.getString("version"));
                                            menuRightItem.setSort("0");
                                            menuRightItem.setHeaderIndex(1);
                                            menuRightItem.setHeaderTitle("");
                                            // num must be an integer in text form: "3" gives 3,
                                            // while "3.0", an empty string or a missing num throws
                                            // NumberFormatException and the whole reply is dropped
                                            // by the catch.
                                            menuRightItem.setSelectNum(Integer.parseInt(goodsJsonObject.getString("num")));
                                            menuRightItemList.add(menuRightItem);
                                        }
                                    }
                                    // Only reached when every lookup above succeeded, so the
                                    // listener gets either a fully built result or nothing.
                                    listener.onOrderInfoSuccess(orderInfoItem,menuRightItemList,menuDesc);
                                } else if (resultCode == 10000) {
                                    // The token-error callback runs before the toast with the
                                    // reply's msg.
                                    listener.onOrderInfoTokenError();
                                    UIUtils.showToast(orderInfoJsonObject.getString("msg"));
                                } else {
                                    // Other codes show msg and do not call the listener.
                                    UIUtils.showToast(orderInfoJsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // Parsing failures of any kind only print a stack trace; no toast
                                // is shown and the listener is not called.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Receives the network error sent by onFailure and does nothing with it, so
                    // only the earlier log line records the failure.
                    @Override
                    public void onError(Throwable e) {
                    }

                    // Follows the single item; nothing is left to clean up.
                    @Override
                    public void onComplete() {
                    }

                });
    }
}
