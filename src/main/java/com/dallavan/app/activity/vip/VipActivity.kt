/*
 * Lists VIP packages for purchase and runs the purchase flow. initView fills the user header,
 * wires up the buttons and list, and requests the package list. Each network call goes through the
 * base class request method with a RequestCode and a callback that only builds the Observable.
 * Results arrive in onRequestSuccess, which routes them by code: the list fills the adapter, a
 * placed order starts the prepay request, and the prepay result launches WeChat pay. The chosen
 * package is kept only as the adapter's selectIndex.
 */
package com.dallavan.app.activity.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.PayParams
import com.dallavan.app.net.bean.Vip
import com.dallavan.app.net.bean.VipOrder
import com.dallavan.app.utils.ImageLoaderUtil
import com.dallavan.app.utils.PayUtils
import com.dallavan.app.widget.LinearDecorator

import io.reactivex.Observable

import retrofit2.Retrofit

/**
 * Vip购买页面
 */
class VipActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, VipActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun getFitSystemWindows(): Boolean {
        return false
    }

    /**
     * Lazy initialisation lets the click lambda refer to adapter itself, because clicks can only
     * happen after construction. A tapped position becomes selectIndex, whose setter redraws the
     * list.
     */
    private val adapter: VipAdapter by lazy {
        VipAdapter(
            this@VipActivity
        ) { _, position -> adapter.selectIndex = position }
    }

    override fun initView() {
        super.initView()

        //用户信息展示
        val user = MXUser.getInstance().userInfo?.user
        // Without stored user info, the header views keep whatever the layout shows by default.
        if (user != null) {
            ImageLoaderUtil.loadCircleImg(
                findViewById(R.id.ivUser),
                R.mipmap.ic_default_user,
                user.headImageUrl
            )
            findViewById<TextView>(R.id.tvUserName).text = user.nickname
            findViewById<TextView>(R.id.tvUserLevel).text = user.level
        }

        //按钮点击事件
        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btnPay).setOnClickListener {
            // selectIndex starts at 0, so the first package counts as chosen without a tap. When
            // getItem yields null, the user gets a toast and no order is placed.
            val entity = adapter.getItem(adapter.selectIndex)
            if (entity != null) {
                buyVip(entity.id)
            } else {
                showToast("请选择需要购买的Vip套餐")
            }
        }

        findViewById<RecyclerView>(R.id.rvVip).adapter = adapter
        findViewById<RecyclerView>(R.id.rvVip).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvVip).addItemDecoration(LinearDecorator(this))

        // The list is filled later, when the CODE_VIP_LIST result reaches onRequestSuccess.
        getVipList()
    }

    /**
     * 下单
     */
    private fun buyVip(vipId: String) {
        request(RequestCode.CODE_VIP, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                param: Bundle?
            ): Observable<BaseResult<VipOrder>> {
                return retrofit.create(HttpUrlService::class.java).buyVip(vipId)
            }
        })
    }

    /**
     * 获取Vip列表
     */
    private fun getVipList() {
        request(RequestCode.CODE_VIP_LIST, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                param: Bundle?
            ): Observable<BaseResult<List<Vip>>> {
                return retrofit.create(HttpUrlService::class.java).getVipList()
            }
        })
    }

    /**
     * 下单后获取预支付订单信息
     */
    private fun getPayParams(id: String) {
        request(RequestCode.CODE_PAY_PARAMS, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                param: Bundle?
            ): Observable<BaseResult<PayParams>> {
                // Takes the orderId returned by the CODE_VIP request and sends it with the fixed
                // string "APP".
                return retrofit.create(HttpUrlService::class.java).getPayParams(id, "APP")
            }
        })
    }

    override fun onRequestSuccess(entity: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            // Any other code falls through to the base handler.
            RequestCode.CODE_VIP -> {
                // Paying is a chain of two calls: a successful order (CODE_VIP) triggers the
                // prepay request (CODE_PAY_PARAMS), whose result opens WeChat pay. An order without
                // an orderId stops the chain with a toast.
                val order = entity as? VipOrder
                if (order != null && order.orderId != null) {
                    getPayParams(order.orderId!!)
                } else {
                    showToast("下单参数有误")
                }
            }
            // If the cast fails, null is handed to setEntities.
            RequestCode.CODE_VIP_LIST -> adapter.setEntities(entity as? List<Vip>)
            // A result that is not a PayParams is ignored, with no toast or payment.
            RequestCode.CODE_PAY_PARAMS -> (entity as? PayParams)?.let {
                PayUtils.payWithWeChat(this, it)
            }
            else -> super.onRequestSuccess(entity, requestCode, extraInfo)
        }
    }
}
