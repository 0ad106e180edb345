/*
 * Fetches one page of the user's invoices over HTTP and hands the parsed lists to an
 * InvoiceListListener. getInvoiceList builds a GET URL from the token and paging values in params.
 * It wraps the OkHttp callback in an RxJava Observable that emits the raw body once, then moves
 * delivery to the Android main thread. There the JSON envelope is read: code 0 yields two lists of
 * id/title items plus the current page, code 10000 triggers the token-error callback, and any
 * other code only shows the server's msg as a toast. Network failures, non-2xx responses and blank
 * bodies reach no listener method.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.InvoiceListItem;
import com.talvotia.mtx.listener.InvoiceListListener;
import com.talvotia.mtx.model.InvoiceListModel;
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

public class InvoiceListModelImpl implements InvoiceListModel {
    @Override
    public void getInvoiceList(final Map<String, String> params, final InvoiceListListener invoiceListListener) {
        // The request starts only when subscribe below runs, and subscribeOn(io) makes that happen
        // on an IO thread rather than the caller's.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // Values from params are concatenated without URL encoding; a missing key is
                // appended as the text null, so no perPage entry gives ...&perPage=null.
                OkhttpUtil.get("https://api.example/v1/client/bill/list" + "?token=" + params.get("userToken") + "&page=" + params.get("page") + "&perPage=" + params.get("perPage"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only a log line is written and the emitter is never signalled, so the
                        // listener gets no callback for a connection failure.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, so this path needs no
                            // separate close.
                            String resultData = response.body().string();
                            if (StringUtils.isNotBlank(resultData)) {
                                // onNext then onComplete gives exactly one value per request; a
                                // blank body emits nothing and never completes.
                                subscriber.onNext(resultData);
                                subscriber.onComplete();
                            }
                        } else {
                            // The body is closed here because this path never reads it.
                            response.body().close();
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
                        if (StringUtils.isNotBlank(result)){
                            try {
                                JSONObject resultJsonObject = JSON.parseObject(result);
                                // getIntValue returns 0 when code is absent, so a reply without a
                                // code field takes the success branch and then depends on data
                                // being present.
                                int code = resultJsonObject.getIntValue("code");
                                if (0 == code){
                                    JSONObject dataObject = resultJsonObject.getJSONObject("data");
                                    int current_page = dataObject.getIntValue("current_page");
                                    // The nested data array holds the entries collected into
                                    // pList; a missing array comes back null, and its size() call
                                    // throws into the catch below.
                                    JSONArray contentPeople = dataObject.getJSONArray("data");
                                    List<InvoiceListItem> pList = new ArrayList<>();
                                    for (int i = 0; i < contentPeople.size(); i++) {
                                        InvoiceListItem pItem = new InvoiceListItem();
                                        JSONObject pJSonObject = contentPeople.getJSONObject(i);
                                        pItem.setId(pJSonObject.getString("id"));
                                        pItem.setTitle(pJSonObject.getString("title"));
                                        pList.add(pItem);
                                    }
                                    // 解析COMPANY
                                    JSONArray contentCompany = dataObject.getJSONArray("companyBill");
                                    // Company entries come from the companyBill array and are
                                    // built the same way, with id and title only.
                                    List<InvoiceListItem> cList = new ArrayList<>();
                                    for (int i = 0; i < contentCompany.size(); i++) {
                                        InvoiceListItem pItem = new InvoiceListItem();
                                        JSONObject pJSonObject = contentCompany.getJSONObject(i);
                                        pItem.setId(pJSonObject.getString("id"));
                                        pItem.setTitle(pJSonObject.getString("title"));
                                        cList.add(pItem);
                                    }
                                    // Argument order is the company list first, the list from data
                                    // second, then the page number read from data.current_page.
                                    invoiceListListener.onInvoiceListSuccess(cList,pList, current_page);
                                }else if(10000 == code){
                                    // For code 10000 the token-error callback fires before the
                                    // toast.
                                    invoiceListListener.onInvoiceListTokenError();
                                    UIUtils.showToast(resultJsonObject.getString("msg"));
                                }else{
                                    UIUtils.showToast(resultJsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // Any parse or missing-field error lands here: it is printed and
                                // no listener method runs, so a partial list is never delivered.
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
                });
    }
}
