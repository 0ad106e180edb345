/*
 * Fetches the invoice details of the company tied to the given token and hands them to a listener
 * on the main thread. getCompanyInvoiceInfo runs a GET with the token in the query string from the
 * io scheduler, and the HTTP callback emits the non-blank body once. onNext maps the JSON data
 * object field by field into a CompanyInvoiceInfoItem. A code of 0 always reaches the success
 * method, with null when there is no invoice data, and 10000 calls the token-error method. Other
 * codes, network failures, non-2xx statuses and blank bodies reach no listener method.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.CompanyInvoiceInfoItem;
import com.talvotia.mtx.listener.CompanyInvoiceInfoListener;
import com.talvotia.mtx.model.CompanyInvoiceInfoModel;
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

/**
 * 获取当前用户所在公司的发票信息；公司还没有发票信息时交给监听 null
 */
public class CompanyInvoiceInfoModelImpl implements CompanyInvoiceInfoModel
{
    /**
     * params needs only userToken, and the Disposable is dropped, so the call cannot be cancelled.
     */
    @Override
    public void getCompanyInvoiceInfo(final Map<String, String> params, final CompanyInvoiceInfoListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                String url = "https://api.example/v1/client/bill/company?token=" + params.get("userToken");
                // The reply comes back through this Callback, and observeOn hands the emitted body
                // to the main thread.
                OkhttpUtil.get(url, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Logs only, so nothing is emitted and the listener is not called.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if(response.isSuccessful())
                        {
                            // string() reads and closes the body.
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
                            // The response is closed here since its body is never read.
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

                                // getIntValue returns 0 for a missing code, so such a body goes
                                // down the success path.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    JSONObject data = responseObj.getJSONObject("data");
                                    CompanyInvoiceInfoItem item = null;
                                    // A null data or an empty object such as {} leaves item null,
                                    // which the listener must accept as no invoice info yet.
                                    if (data != null && !data.isEmpty())
                                    {
                                        item = new CompanyInvoiceInfoItem();
                                        // Each field is copied by name, and a key missing from
                                        // data leaves that field null.
                                        item.setId(data.getString("id"));
                                        item.setTitle(data.getString("title"));
                                        item.setIdentifyNumber(data.getString("identifyNumber"));
                                        item.setAddress(data.getString("address"));
                                        item.setMobile(data.getString("mobile"));
                                        item.setBankName(data.getString("bankName"));
                                        item.setBankAccount(data.getString("bankAccount"));
                                    }
                                    // Called for both outcomes of the check above, so success does
                                    // not imply a non-null item.
                                    listener.onCompanyInvoiceInfoSuccess(item);
                                }
                                else if(code==10000)
                                {
                                    // 10000 is the token-error code, and the listener is called
                                    // before msg is toasted.
                                    listener.onCompanyInvoiceInfoTokenError();
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                                else
                                {
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Malformed JSON ends here and reaches no listener method.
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
