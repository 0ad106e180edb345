/*
 * Fetches the first page of reserved shops and hands them to a ReserveShopListListener as
 * HomeListShopItem objects. getShopList issues a GET with the user token in the query from inside
 * an Observable and forwards a non-blank body to a main-thread Observer. The Observer flattens
 * each entry of data.data into one item, together with its nested store, category, details,
 * district and photo arrays. The whole list is built before a single onShopListSuccess call, so
 * one malformed entry stops delivery of every entry. Network failures and non-2xx statuses are
 * logged and emit nothing.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.HomeListShopItem;
import com.talvotia.mtx.listener.ReserveShopListListener;
import com.talvotia.mtx.model.ReserveShopListModel;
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

public class ReserveShopListModelImpl implements ReserveShopListModel
{
    /**
     * 获取店铺列表
     * @param listener
     */
    @Override
    public void getShopList(final Map<String, String> params, final ReserveShopListListener listener)
    {
        // subscribeOn(io) runs the request setup off the calling thread, and observeOn(mainThread,
        // false, 100) moves the body to the main thread before parsing. The listener is therefore
        // always called on the UI thread.
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                // Page and page size are fixed at 1 and 10, so only the first page is ever
                // requested. The caller's userToken is placed in the query string as given.
                OkhttpUtil.get("https://api.example/v1/client/repast/accept/list"+"?token="+params.get("userToken")+"&page=1&perPage=10", new Callback()
                {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Only a log line is written; nothing is emitted, so the Observer receives
                        // no event for a failed call.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE,ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }
                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // A blank 2xx body emits nothing and the stream is left open; only a
                        // non-blank body is passed on and completes the stream.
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
                            // The body is closed here because this branch never reads it; string()
                            // in the success branch closes it on its own.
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
                                // getIntValue gives 0 when code is missing, so such a reply is
                                // treated as success.
                                int code = responseObj.getIntValue("code");
                                if(code==0)
                                {
                                    // The records are read from the data array nested inside the
                                    // outer data object, as in {code:0, data:{data:[...]}}.
                                    JSONObject first = responseObj.getJSONObject("data");
                                    JSONArray data = first.getJSONArray("data");
                                    // Items are added in server order; an empty array yields an
                                    // empty list and still triggers onShopListSuccess.
                                    List<HomeListShopItem> renderList = new ArrayList<HomeListShopItem>();
                                    for(int i=0;i<data.size();i++)
                                    {
                                        HomeListShopItem item = new HomeListShopItem();
                                        // Every nested lookup below expects its key to be present.
                                        // A missing store, category, details, disdrict or photo
                                        // array yields null, the next call on it throws, and the
                                        // catch drops the whole list.
                                        JSONObject json = data.getJSONObject(i);
                                        item.setId(json.getString("id"));
                                        item.setSerial(json.getString("serial"));
                                        item.setCuid(json.getString("cuid"));
                                        item.setCompanyID(json.getString("companyID"));
                                        item.setSuid(json.getString("suid"));
                                        item.setStoreID(json.getString("storeID"));
                                        item.setExpireTime(json.getString("expireTime"));
                                        item.setExpire(json.getString("expire"));
                                        // Store fields are flattened onto the same item as the
                                        // record fields read above.
                                        JSONObject store = json.getJSONObject("store");
                                        item.setSid(store.getString("sid"));
                                        item.setStoreName(store.getString("storeName"));
                                        item.setDistrictAdCode(store.getString("districtAdCode"));
                                        item.setCapitaConsume(store.getString("capitaConsume"));
                                        item.setAnnouncement(store.getString("announcement"));
                                        item.setLongitude(store.getString("longitude"));
                                        item.setLatitude(store.getString("latitude"));
                                        item.setAddress(store.getString("address"));
                                        item.setOpenStartTime(store.getString("openStartTime"));
                                        item.setOpenEndTime(store.getString("openEndTime"));
                                        JSONObject category = store.getJSONObject("category");
                                        item.setCategoryTitle(category.getString("title"));
                                        JSONObject details = store.getJSONObject("details");
                                        item.setBoxAmount(details.getString("boxAmount"));
                                        item.setServiceFee(details.getString("serviceFee"));
                                        item.setBoxBaseline(details.getString("boxBaseline"));
                                        item.setParkingInfo(details.getString("parkingInfo"));
                                        // The key is read as disdrict, exactly as written; its
                                        // name value becomes the item's district name.
                                        JSONObject disdrict = store.getJSONObject("disdrict");
                                        item.setDistrictName(disdrict.getString("name"));
                                        // Each photo array is copied element by element into a new
                                        // String list, keeping order; an empty array gives an
                                        // empty list.
                                        JSONArray first_pic = store.getJSONArray("facadePhoto");
                                        List<String> firstPicList = new ArrayList<String>();
                                        for(int j=0;j<first_pic.size();j++)
                                        {
                                            String str = first_pic.getString(j);
                                            firstPicList.add(str);
                                        }
                                        item.setFacadePhoto(firstPicList);
                                        JSONArray second_pic = store.getJSONArray("instorePhoto");
                                        List<String> secondPicList = new ArrayList<String>();
                                        for(int j=0;j<second_pic.size();j++)
                                        {
                                            String str = second_pic.getString(j);
                                            secondPicList.add(str);
                                        }
                                        item.setInstorePhoto(secondPicList);
                                        renderList.add(item);
                                    }
                                    // Called once, only after every entry has parsed without
                                    // error.
                                    listener.onShopListSuccess(renderList);
                                }
                                else if(code==10000)
                                {
                                    // For 10000 the listener is told about the token error first,
                                    // then the server's msg is shown.
                                    listener.onShopListTokenError();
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
                                // Any parse failure, including one bad entry, ends here, and
                                // nothing reaches the listener.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Empty, so exceptions thrown inside subscribe, which Observable.create routes
                    // here, are dropped.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }
}
