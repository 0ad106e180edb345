/*
 * Sends a form POST that creates an employee and turns the JSON reply into an EmployeeItem for the
 * listener. An RxJava Observable runs the OkHttp call on the io scheduler, and the OkHttp callback
 * pushes the raw body into the emitter. An Observer on the Android main thread parses that body,
 * then either calls the listener or shows a toast. Each addEmployee call builds its own Observable
 * and Observer, so calls share no state.
 */
package com.talvotia.mtx.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.domain.EmployeeItem;
import com.talvotia.mtx.listener.AddEmployeeListener;
import com.talvotia.mtx.model.AddEmployeeModel;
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
import okhttp3.FormBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class AddEmployeeModelImpl implements AddEmployeeModel {

    @Override
    public void addEmployee(final Map<String, String> params, final AddEmployeeListener listener) {
        ObservableOnSubscribe onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The form field token is filled from the map key userToken, while mobile and name
                // keep their own key names.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("token", params.get("userToken"))
                        .add("mobile", params.get("mobile"))
                        .add("name", params.get("name"));

                OkhttpUtil.post("https://api.example/v1/client/company/employee/create", formBuilder, new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_FAILEMSG);
                        // The error reaches the observer's empty onError, so a network failure
                        // leaves only the log line.
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            // A successful status with a blank body emits nothing and never
                            // completes, so the listener is not called.
                            if (StringUtils.isNotBlank(jsonStr)) {
                                emitter.onNext(jsonStr);
                                emitter.onComplete();
                            }
                        } else {
                            UIUtils.setLogInfo(ConstantUtil.NET_RESPONSE_LOGTITLE, ConstantUtil.NET_RESPONSE_ERRORMSG);
                            response.close();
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
                        JSONObject jo = JSON.parseObject(jsonStr);
                        // fastjson's getIntValue yields 0 when code is absent, so such a reply
                        // takes the success branch and then fails on the missing data object.
                        int code = jo.getIntValue("code");
                        if (code == 0) {
                            JSONObject data = jo.getJSONObject("data");
                            EmployeeItem employeeItem = new EmployeeItem();
                            employeeItem.setCuid(data.getString("cuid"));
                            employeeItem.setMobile(data.getString("mobile"));
                            employeeItem.setRealName(data.getString("realName"));
                            // Only cuid, mobile and realName are copied; for example, data
                            // {"cuid":"c1","mobile":"m1","realName":"r1"} becomes an EmployeeItem
                            // holding those three strings.
                            listener.onAddEmployeeSuccess(employeeItem);
                        } else if (code == 10000) {
                            // Code 10000 signals a token problem: the listener is told first, then
                            // the server's msg is toasted.
                            listener.onAddEmployeeTokenError();
                            UIUtils.showToast(jo.getString("msg"));
                        } else {
                            UIUtils.showToast(jo.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing data object ends up here and is only
                        // printed; the listener gets no callback.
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
        // The request runs on the io scheduler, and every observer callback, including listener
        // and toast calls, runs on the main thread. The false argument lets an error cut ahead of
        // queued values, and 100 is the buffer size.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(observer);
    }
}
