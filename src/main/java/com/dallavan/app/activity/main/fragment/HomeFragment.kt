/*
 * Shows the home screen: a banner carousel above a set of buttons, each of which opens a
 * vehicle-business screen. initView sets the title, starts the banner request and then wires the
 * twelve buttons. Most buttons pass their target class to BaseBusinessActivity.open, while the
 * picture, illegal-code and insurance buttons call the target activity's own open. The banner
 * request is tagged with RequestCode.CODE_BANNER, and its result comes back through
 * onRequestSuccess, which matches that code and hands the banner list to the carousel.
 */
package com.dallavan.app.activity.main.fragment

import android.os.Bundle
import android.widget.TextView

import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.business.BaseBusinessActivity
import com.dallavan.app.activity.business.CarChangeBusinessActivity
import com.dallavan.app.activity.business.CarDropBusinessActivity
import com.dallavan.app.activity.business.CarLicenseResendActivity
import com.dallavan.app.activity.business.CarNumberActivity
import com.dallavan.app.activity.business.ChangeLicenseActivity
import com.dallavan.app.activity.business.FreeCheckBusinessActivity
import com.dallavan.app.activity.business.IllegalCodeSearchActivity
import com.dallavan.app.activity.business.LicenseResendActivity
import com.dallavan.app.activity.business.QueryHighPictureActivity
import com.dallavan.app.activity.business.QueryOverCardActivity
import com.dallavan.app.activity.business.SecondCarLicenseBusinessActivity
import com.dallavan.app.activity.business.YearCheckBusinessActivity
import com.dallavan.app.fragment.base.BaseFragment
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.Banner
import com.dallavan.app.widget.CarouselView
import com.tmall.ultraviewpager.UltraViewPager

import io.reactivex.Observable

import retrofit2.Retrofit

class HomeFragment : BaseFragment() {

    /**
     * Built on first access from the fragment's view, so it must not be read before the view
     * exists, or view!! throws; after that the same instance is reused.
     */
    private val carouselView: CarouselView by lazy {
        CarouselView(view!!.findViewById<UltraViewPager>(R.id.vpBanner), true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Every lookup here uses view!!, so this must run only once the layout is in place; the banner
     * request starts before the listeners are attached, and its result is handled separately in
     * onRequestSuccess.
     */
    override fun initView() {
        initTitle(getString(R.string.app_name))
        getBannerInfo()
        // Each click calls requireContext(), which throws if the fragment is no longer attached
        // when the click fires.
        view!!.findViewById<TextView>(R.id.btnCarDrop).setOnClickListener {
            // 车辆过户
            BaseBusinessActivity.open(requireContext(), CarDropBusinessActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.btnYearCheck).setOnClickListener {
            // 车辆年检
            BaseBusinessActivity.open(requireContext(), YearCheckBusinessActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.btnFreeCheck).setOnClickListener {
            // 免在检业务
            BaseBusinessActivity.open(requireContext(), FreeCheckBusinessActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.btnSecondCarLicense).setOnClickListener {
            // 检验合格标志换领
            BaseBusinessActivity.open(requireContext(), SecondCarLicenseBusinessActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.btnCarChange).setOnClickListener {
            // 车辆变更
            BaseBusinessActivity.open(requireContext(), CarChangeBusinessActivity::class.java)
        }
        // The btnNewCar id is wired to the high-definition picture query, so the id and the screen
        // it opens don't match by name.
        view!!.findViewById<TextView>(R.id.btnNewCar).setOnClickListener {
            // 查询本车高清图片
            QueryHighPictureActivity.open(requireContext())
        }
        view!!.findViewById<TextView>(R.id.btnLicenseChange).setOnClickListener {
            // 车辆行驶证变换业务
            BaseBusinessActivity.open(requireContext(), ChangeLicenseActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.btnLicenseReissue).setOnClickListener {
            //车辆行驶证补领
            BaseBusinessActivity.open(requireContext(), LicenseResendActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.btnIllegalCode).setOnClickListener {
            //违法查询
            IllegalCodeSearchActivity.open(requireContext())
        }
        view!!.findViewById<TextView>(R.id.btnCarInsurance).setOnClickListener {
            // 车险续保查询
            QueryOverCardActivity.open(requireContext())
        }
        view!!.findViewById<TextView>(R.id.btnCarLicense).setOnClickListener {
            // 车辆号牌补领业务
            BaseBusinessActivity.open(requireContext(), CarLicenseResendActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.btnPlateNumber).setOnClickListener {
            // 查询五字自选号牌业务
            BaseBusinessActivity.open(requireContext(), CarNumberActivity::class.java)
        }
    }


    private fun getBannerInfo() {
        // This callback only supplies the Retrofit call; the true flag and how the response
        // reaches onRequestSuccess are decided inside request.
        request(RequestCode.CODE_BANNER, true, object : HttpRequestCallback {
            // Creates the HttpUrlService proxy from the given Retrofit instance on each request
            // and returns the banner Observable.
            override fun getObservable(retrofit: Retrofit, bundle: Bundle?): Observable<BaseResult<Banner>> {
                return retrofit.create(HttpUrlService::class.java).getBanner()
            }
        })
    }

    /**
     * Receives results from requests started through request; any code other than CODE_BANNER
     * falls through to the base handler, so its handling still runs.
     */
    override fun onRequestSuccess(
        result: Any?,
        requestCode: Int,
        extraInfo: Bundle?
    ) {
        when (requestCode) {
            RequestCode.CODE_BANNER -> {
                // A null result, or one that isn't a Banner, makes the safe cast yield null, so
                // setCarousels receives null instead of the cast throwing.
                carouselView.setCarousels((result as? Banner)?.bannerList)
            }
            else -> super.onRequestSuccess(result, requestCode, extraInfo)
        }
    }


}
