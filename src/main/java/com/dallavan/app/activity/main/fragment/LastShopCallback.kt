package com.dallavan.app.activity.main.fragment

import android.os.Bundle

import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.net.HttpUrlService

import io.reactivex.Observable

import retrofit2.Retrofit

/**
 * Stateless, so it can be shared; its result is delivered under CODE_SERVICE_LAST_SHOP to
 * ServiceFragment.onRequestSuccess.
 */
internal object LastShopCallback : HttpRequestCallback {
    override fun getObservable(
        retrofit: Retrofit,
        bundle: Bundle?
    ): Observable<BaseResult<List<String>>> {
        return retrofit.create(HttpUrlService::class.java).lastShop
    }
}
