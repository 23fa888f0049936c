package com.prirara.callback;

import android.os.Bundle;

import io.reactivex.Observable;

import retrofit2.Retrofit;

/**
 *
 * 构建 Retrofit 的接口。
 *
 * 生成Observable对象，如果需重写Retrofit的部分属性，
 * 如baseUrl则可以使用如下做法
 * new Retrofit.Builder().baseUrl(retrofit.baseUrl())
 * ...
 * .build().create(XXXService.class);
 */
public interface HttpRequestCallback {

    /**
     * The bundle passed here is the param's extraInfo, which may be null.
     */
    Observable getObservable(Retrofit retrofit, Bundle extraBundle);
}
