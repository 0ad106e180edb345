/*
 * Fetches one page of the company's employees with a GET carrying token, page and perPage. It
 * hands the parsed EmployeeItem list, plus the page number the server reports, to an
 * EmployeeListListener. The OkHttp callback emits a non-blank successful body into a one-shot
 * Observable. observeOn delivers it to the main thread, where onNext parses it and chooses a
 * callback by response code. Neither a transport failure nor an HTTP error status emits or ends
 * the stream; both only write a log entry, so the listener is not called for them.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.EmployeeItem;
import com.talvotia.mtx.listener.EmployeeListListener;
import com.talvotia.mtx.model.EmployeeListModel;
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

/** 员工列表
 */
public class EmployeeListModelImpl implements EmployeeListModel {

    /**
     * Reads "userToken", "page" and "perPage" from params; missing entries are appended as the
     * text null. For example, token t, page 2 and perPage 10 give ?token=t&page=2&perPage=10.
     */
    @Override
    public void getEmployeeList(Map<String, String> params, EmployeeListListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                OkhttpUtil.get("https://api.example/v1/client/company/employee/list" + "?" + "token=" + params.get("userToken") +
                "&page=" + params.get("page")+"&perPage="+params.get("perPage"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No emitter call follows, so the stream gets no value and no terminal
                        // event.
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads and closes the body. A blank body emits nothing, so
                            // the listener stays silent.
                            String result = response.body().string();
                            if (StringUtils.isNotBlank(result)) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }
                        }else {
                            // The error body is closed unread; only a log entry marks the failed
                            // status.
                            response.close();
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
                        if(StringUtils.isNotBlank(result)){
                            try{
                                JSONObject jsonObject = JSON.parseObject(result);
                                // getIntValue yields 0 when "code" is absent, which sends such a
                                // reply down the success branch.
                                int code = jsonObject.getIntValue("code");
                                if(code == 0){
                                    // The page sits one level down: data holds current_page and
                                    // its own data array. For example,
                                    // {"code":0,"data":{"current_page":2,"data":[{...}]}} yields
                                    // currentPage 2 and one item.
                                    JSONObject object1 = jsonObject.getJSONObject("data");
                                    int currentPage = object1.getIntValue("current_page");
                                    JSONArray jsonArray = object1.getJSONArray("data");
                                    List<EmployeeItem> mList = new ArrayList<>();
                                    for(int i = 0; i<jsonArray.size(); i++){
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        EmployeeItem item = new EmployeeItem();
                                        item.setCuid(obj.getString("cuid"));
                                        item.setRealName(obj.getString("realName"));
                                        item.setMobile(obj.getString("mobile"));
                                        mList.add(item);
                                    }
                                    // currentPage comes from the reply, not from the requested
                                    // page, and is 0 if current_page is absent. An empty array
                                    // gives an empty list.
                                    listener.onEmployeeListSuccess(mList, currentPage);
                                }else if(code == 10000){//token过期
                                    // The token callback runs before msg is shown.
                                    listener.onEmployeeListTokenError();
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }else{
                                    UIUtils.showToast(jsonObject.getString("msg"));
                                }
                            }catch (Exception e){
                                // Malformed bodies, or a missing data object or array, end here
                                // and the listener is not called.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Nothing in this file calls emitter.onError. Only an exception thrown while
                    // subscribing would arrive here, and it is ignored.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
