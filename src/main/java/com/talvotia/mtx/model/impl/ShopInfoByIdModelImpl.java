/*
 * Loads one store's details by storeID and delivers them to a ShopInfoByIdListener as a
 * ShopInfoItem. getShopInfo builds the GET query with or without the user token and runs the
 * request inside an Observable. A non-blank body reaches a main-thread Observer. On code 0 it
 * copies the flat fields of data, the disdrict name, several details fields, the category title
 * and the facade and inStore photo lists into the item before one success call. Code 10000 reports
 * a token error, other codes show the server message, and network failures are only logged.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.ShopInfoItem;
import com.talvotia.mtx.listener.ShopInfoByIdListener;
import com.talvotia.mtx.model.ShopInfoByIdModel;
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

public class ShopInfoByIdModelImpl implements ShopInfoByIdModel
{
    @Override
    public void getShopInfo(final Map<String, String> params, final ShopInfoByIdListener listener)
    {
        // subscribeOn(io) builds the URL and starts the request off the calling thread.
        // observeOn(mainThread, false, 100) runs the parsing, toasts and listener calls on the UI
        // thread.
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                // An empty userToken drops the token parameter. storeID 42 with token "" gives the
                // query ?storeID=42, while token abc gives ?token=abc&storeID=42. equals is called
                // on the token, so a missing userToken key throws here. Observable.create routes
                // that exception to the empty onError, and no request is sent.
                String url = (params.get("userToken").equals("")) ?("https://api.example/v1/client/store/detail"+"?storeID="+params.get("storeID")):("https://api.example/v1/client/store/detail"+"?token="+params.get("userToken")+"&storeID="+params.get("storeID"));
                OkhttpUtil.get(url, new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Only a log entry is written; the Observer gets no event, so the listener
                        // is not called.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // Only a non-blank 2xx body is emitted; a blank one emits nothing and
                        // leaves the stream open.
                        if(response.isSuccessful())
                        {
                            // string() reads the whole body and closes it; the error branch closes
                            // the unread body itself.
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
                                // getIntValue gives 0 for a missing code, so such a reply is
                                // parsed as a store.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    // Every value is kept as the string received, including
                                    // coordinates, opening times and flags such as collect and
                                    // is_menu; nothing here parses or checks them.
                                    JSONObject data_obj = responseObj.getJSONObject("data");
                                    ShopInfoItem item = new ShopInfoItem();
                                    item.setSid(data_obj.getString("sid"));
                                    item.setStoreName(data_obj.getString("storeName"));
                                    item.setContactName(data_obj.getString("contactName"));
                                    item.setContactNumber(data_obj.getString("contactNumber"));
                                    item.setReceptionNumber(data_obj.getString("receptionNumber"));
                                    item.setDistrictAdCode(data_obj.getString("districtAdCode"));
                                    item.setCityAdCode(data_obj.getString("cityAdCode"));
                                    item.setProvinceAdCode(data_obj.getString("provinceAdCode"));
                                    item.setAddress(data_obj.getString("address"));
                                    item.setLongitude(data_obj.getString("longitude"));
                                    item.setLatitude(data_obj.getString("latitude"));
                                    item.setOpenStartTime(data_obj.getString("openStartTime"));
                                    item.setOpenEndTime(data_obj.getString("openEndTime"));
                                    item.setCapitaConsume(data_obj.getString("capitaConsume"));
                                    item.setAnnouncement(data_obj.getString("announcement"));
                                    item.setMainCategoryId(data_obj.getString("mainCategoryId"));
                                    // disdrict, details and category are read as nested objects.
                                    // If one is absent, getJSONObject returns null, the next
                                    // getString throws, and the catch drops the whole result.
                                    JSONObject disdrict = data_obj.getJSONObject("disdrict");
                                    item.setDisdrict(disdrict.getString("name"));
                                    JSONObject details = data_obj.getJSONObject("details");
                                    item.setBoxAmount(details.getString("boxAmount"));
                                    item.setServiceFee(details.getString("serviceFee"));
                                    item.setBoxBaseline(details.getString("boxBaseline"));
                                    item.setParkingInfo(details.getString("parkingInfo"));
                                    item.setRecommend_dishes(details.getString("recommend_dishes"));
                                    JSONObject category_title = data_obj.getJSONObject("category");
                                    item.setCategory_title(category_title.getString("title"));
                                    item.setCollect(data_obj.getString("collect"));
                                    item.setRelate_id(data_obj.getString("relate_id"));
                                    item.setIs_menu(data_obj.getString("is_menu"));
                                    // The facade and inStore arrays are copied in order into new
                                    // lists and stored as the item's facade and in-store photos;
                                    // an empty array gives an empty list.
                                    JSONArray facade = data_obj.getJSONArray("facade");
                                    List<String> facadeList = new ArrayList<String>();
                                    for(int i=0;i<facade.size();i++)
                                    {
                                        String str = facade.getString(i);
                                        facadeList.add(str);
                                    }
                                    item.setFacadePhoto(facadeList);
                                    JSONArray inStore = data_obj.getJSONArray("inStore");
                                    List<String> inStoreList = new ArrayList<String>();
                                    for(int i=0;i<inStore.size();i++)
                                    {
                                        String str = inStore.getString(i);
                                        inStoreList.add(str);
                                    }
                                    item.setInstorePhoto(inStoreList);
                                    // Reached only after every field above was read without error.
                                    listener.onShopInfoSuccess(item);
                                }
                                else if(code==10000)
                                {
                                    // The listener is told about the token error first, then the
                                    // server's msg is shown.
                                    listener.onShopInfoTokenError();
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                                else
                                {
                                    // Other non-zero codes only show msg; the listener is not
                                    // called.
                                    UIUtils.showToast(responseObj.getString("msg"));
                                }
                            }
                            catch (Exception e)
                            {
                                // Any parse failure is printed and swallowed, so the listener
                                // receives neither success nor error.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Empty, so an exception thrown while building the URL, which
                    // Observable.create routes here, produces no visible effect.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
