/*
 * Runs one API call: it builds a fresh OkHttp client and Retrofit, stores the call's token, paging
 * and extra params in RequestParamsManager under its request key, then subscribes the param's
 * subscriber to the call's observable. BasicParamsInterceptor reads those params back when the
 * request is sent. On the way to the subscriber a non-success code becomes ServerErrorException;
 * network work runs on the IO scheduler and callbacks on the main thread.
 */
package com.prirara;

import android.text.TextUtils;

import com.prirara.param.BaseHttpParam;
import com.prirara.utils.RequestParamsManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    private static final String SUCCESS_CODE = "200";

    private static HttpManager instance;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * The token, page params and extra params are stored under the request key for the
     * interceptor; HttpSubscriberClient removes them when the request ends.
     */
    public void httpRequest(BaseHttpParam param) {
        String requestKey = param.getRequestKey();
        // A new client per call binds the interceptor to this request key and applies the param's
        // timeout, in seconds, to connect, read and write.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(param.getConnectionTime(), TimeUnit.SECONDS)
                .readTimeout(param.getConnectionTime(), TimeUnit.SECONDS)
                .writeTimeout(param.getConnectionTime(), TimeUnit.SECONDS)
                .addInterceptor(new BasicParamsInterceptor(requestKey))
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(param.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(BasicParamsInterceptor.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(param.getToken())) {
            params.put("token", param.getToken());
        }
        // Paging is sent only for page > 0: page 2 adds current=2 and size=PAGE_SIZE.
        if (param.getPage() > 0) {
            params.put("current", String.valueOf(param.getPage()));
            params.put("size", String.valueOf(BaseHttpParam.PAGE_SIZE));
        }
        if (param.getExtraParams() != null) {
            // Extras go in last, so an extra named token, current or size overrides the value set
            // above.
            params.putAll(param.getExtraParams());
        }
        // Has to run before subscribing, because the interceptor looks the map up by key when the
        // request goes out.
        RequestParamsManager.putRequestParamsMap(requestKey, params);
        if (param.isDirectRequest()) {
            RequestParamsManager.setDirectRequest(requestKey);
        }

        final boolean userCode = param.isUserCode();
        Observable<Object> observable = param.getObservable(retrofit);
        observable.map(new Function<Object, Object>() {
            @Override
            public Object apply(Object result) {
                // Only when the param asks for it: a BaseResult whose code is not "200", a null
                // code included, is thrown so that the subscriber's onError receives it; any other
                // result passes through.
                if (userCode && result instanceof BaseResult
                        && !SUCCESS_CODE.equals(((BaseResult) result).getCode())) {
                    BaseResult baseResult = (BaseResult) result;
                    throw new ServerErrorException(baseResult.getCode(), baseResult.getMsg(), result);
                }
                return result;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(param.getSubscriberClient());
    }

    /**
     * One part of a multipart upload, named partName and carrying the file's own name.
     */
    public static MultipartBody.Part createUploadFileBody(File file, String partName) {
        // The file is sent as raw bytes under application/octet-stream, whatever its real type.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), body);
    }
}
