/*
 * Shows the signed-in user's profile and order counts, and sends taps on its rows to other
 * screens, dialogs or actions. Profile data is drawn first from the info cached in MXUser, then
 * fetched again on every onResume. The reply comes back through onRequestSuccess, which caches it
 * and redraws; the update button's version check returns the same way. Calling and saving the QR
 * code first go through requestPermission, and onPermissionRequestCallBack then either dials or
 * builds the QR bitmap on an io thread, writes it to a cache PNG through saveBitmap and adds it to
 * the gallery on the main thread.
 */
package com.dallavan.app.activity.main.fragment

import android.Manifest.permission
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.MXApplication
import com.dallavan.app.R
import com.dallavan.app.activity.about.AboutUsActivity
import com.dallavan.app.activity.address.AddressListActivity
import com.dallavan.app.activity.bonus.BonusActivity
import com.dallavan.app.activity.car.MyCarsActivity
import com.dallavan.app.activity.license.MyLicenseActivity
import com.dallavan.app.activity.order.OrderActivity
import com.dallavan.app.activity.vip.VipActivity
import com.dallavan.app.activity.withdraw.WithdrawRecordActivity
import com.dallavan.app.fragment.base.BaseFragment
import com.dallavan.app.net.HttpConfig
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.UserInfo
import com.dallavan.app.net.bean.Version
import com.dallavan.app.utils.ImageLoaderUtil
import com.dallavan.app.utils.QRCodeUtils
import com.dallavan.app.utils.ShareUtils
import com.dallavan.app.widget.dialog.ConfirmDialog
import com.dallavan.app.widget.dialog.QRCodeDialog
import com.dallavan.app.widget.dialog.ShareDialog
import com.dallavan.app.widget.dialog.UpdateDialog

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Acts as the single click listener for every view registered in initListener, and switches on the
 * view id in onClick.
 */
class MineFragment : BaseFragment(), View.OnClickListener {
    // The running QR code save, stopped when the fragment is destroyed.
    private var saveDisposable: Disposable? = null

    /**
     * Every view id looked up through rootView in this class comes from this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Listeners are set even when no user info is cached yet; in that case the labels keep their
     * layout text until the first fetch succeeds.
     */
    override fun initView() {
        initListener()
        val userInfo = MXUser.getInstance().userInfo
        if (userInfo != null) {
            initUserInfo(userInfo)
        }
    }

    /**
     * Fetches on every resume, so counts changed on other screens show up when the user returns
     * here.
     */
    override fun onResume() {
        super.onResume()
        updateUserInfo()
    }

    /**
     * Disposing before super stops a save still running on the io thread from reaching onNext,
     * which calls requireActivity and requireContext, after the fragment is destroyed.
     */
    override fun onDestroy() {
        saveDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Each block is skipped when its part of the info is null, and its views then keep whatever
     * they showed before.
     */
    private fun initUserInfo(userInfo: UserInfo) {
        val nums = userInfo.nums
        if (nums != null) {
            rootView.findViewById<TextView>(R.id.tvUnPayCount).text = nums.waitPayCount
            rootView.findViewById<TextView>(R.id.tvVerifyCount).text = nums.approvingCount
            rootView.findViewById<TextView>(R.id.tvDoingCount).text = nums.pendingCount
            rootView.findViewById<TextView>(R.id.tvFinishCount).text = nums.completedCount
            rootView.findViewById<TextView>(R.id.tvBackCount).text = nums.refundingCount
        }
        val user = userInfo.user
        if (user != null) {
            ImageLoaderUtil.loadCircleImg(
                rootView.findViewById(R.id.ivUser),
                R.mipmap.ic_default_user, user.getHeadImageUrl()
            )
            rootView.findViewById<TextView>(R.id.tvUserName).text =
                user.getNickname()
            // The button label depends only on isVip; its tap always opens VipActivity.
            rootView.findViewById<TextView>(R.id.btnVip).text =
                if (user.isVip) "立即续费" else "加入会员"
            rootView.findViewById<TextView>(R.id.tvUserLevel).text =
                user.getLevel()
            rootView.findViewById<TextView>(R.id.tvLicenseComplete).text =
                user.getDriveLicenseInfo()
        }
    }

    /**
     * Lazy, so it is built on the first tap, while an activity is attached. Confirming asks for
     * CALL_PHONE, and the answer arrives in onPermissionRequestCallBack under code 16.
     */
    private val callDialog: ConfirmDialog by lazy {
        ConfirmDialog(
            requireActivity(),
            "确定拨打电话000-0000000吗？",
            object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    requestPermission(CODE_REQUEST_COMMON_PERMISSION_CALL,
                        permission.CALL_PHONE)
                }
            }, true
        )
    }

    /**
     * The share URL is built from the userId at the first use and kept for the fragment's
     * lifetime.
     */
    private val shareDialog: ShareDialog by lazy {
        ShareDialog(
            requireActivity(),
            HttpConfig.getAppShareUrl(MXUser.getInstance().userId),
            ShareUtils.Type.APP
        )
    }

    /**
     * Any id registered here needs a branch in onClick, or its tap falls into the empty else
     * branch.
     */
    private fun initListener() {
        rootView.findViewById<View>(R.id.groupOrder).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnUnPay).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnVerify).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnDoing).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnFinish).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnMyCar).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnMyLicense).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnVip).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnLogout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnCustomer).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnQRCode).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnBonus).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnWithdrawRecord).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnAboutUs).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnMyAddress).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnShare).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btnUpdate).setOnClickListener(this)
    }

    /**
     * The callback only supplies the observable; the result is delivered to onRequestSuccess under
     * CODE_REQUEST_USER_INFO.
     */
    private fun updateUserInfo() {
        request(CODE_REQUEST_USER_INFO, false, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<*> {
                val service = retrofit.create(HttpUrlService::class.java)
                return service.userInfo
            }
        })
    }

    override fun onRequestSuccess(result: Any?, code: Int, extraInfo: Bundle?) {
        when (code) {
            CODE_REQUEST_USER_INFO -> {
                // A result that is not a UserInfo becomes null. This also clears the cached info
                // in MXUser, while the views keep their old text.
                val userInfo = result as? UserInfo
                MXUser.getInstance().userInfo = userInfo
                if (userInfo != null) {
                    initUserInfo(userInfo)
                }
            }

            // A result that is not a Version, or one whose actualVersion is 113 or less, gives
            // null and shows the toast. For example, 114 opens the update dialog and 113 does not.
            CODE_REQUEST_VERSION -> {
                (result as? Version)
                    ?.let { if (it.actualVersion > 113) it else null }
                    ?.let {
                        UpdateDialog(
                            requireActivity(),
                            false,
                            it.getAppVersion(),
                            it.getContent(),
                            it.getUrl()
                        ).show()
                    } ?: showToast("当前已经是最新版本")
            }

            else -> super.onRequestSuccess(result, code, extraInfo)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Maps each order entry to a tab index from 0 to 5. The inner -1 cannot be reached,
            // because this branch only matches these six ids.
            R.id.groupOrder, R.id.btnUnPay, R.id.btnVerify, R.id.btnDoing, R.id.btnFinish, R.id.btnBack ->
                OrderActivity.open(requireContext(),
                    when (v.id) {
                        R.id.groupOrder -> 0
                        R.id.btnUnPay -> 1
                        R.id.btnVerify -> 2
                        R.id.btnDoing -> 3
                        R.id.btnFinish -> 4
                        R.id.btnBack -> 5
                        else -> -1
                    }
                )

            R.id.btnMyCar -> MyCarsActivity.open(requireContext())
            R.id.btnMyLicense -> MyLicenseActivity.open(requireContext())
            R.id.btnVip -> VipActivity.open(requireContext())
            R.id.btnLogout -> MXApplication.getInstance().logout()
            // The dialog is shown relative to the tapped view.
            R.id.btnCustomer -> callDialog.show(v)
            R.id.btnQRCode -> {
                // The permission callback rebuilds this same URL from userId to draw the bitmap it
                // saves.
                val qrCodeUrl = HttpConfig.getQRCodeUrl(MXUser.getInstance().userId)
                // The lambda runs when the user chooses to save from the dialog. It asks for both
                // storage permissions, and the answer comes back under code 17.
                QRCodeDialog(requireActivity(), qrCodeUrl) {
                    requestPermission(
                        CODE_REQUEST_COMMON_PERMISSION_WRITE_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.READ_EXTERNAL_STORAGE
                    )
                }.show(v, Gravity.CENTER)
            }

            R.id.btnBonus -> BonusActivity.open(requireContext())
            R.id.btnWithdrawRecord -> WithdrawRecordActivity.open(requireContext())
            R.id.btnAboutUs -> AboutUsActivity.open(requireContext())
            R.id.btnMyAddress -> AddressListActivity.open(requireContext())
            R.id.btnShare -> shareDialog.show(v, Gravity.BOTTOM)
            R.id.btnUpdate -> getVersion()
            else -> {}
        }
    }

    /**
     * The result is handled in the CODE_REQUEST_VERSION branch of onRequestSuccess.
     */
    private fun getVersion() {
        request(CODE_REQUEST_VERSION, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<*> {
                return retrofit.create(HttpUrlService::class.java).appVersion
            }
        })
    }

    override fun onPermissionRequestCallBack(requestCode: Int, granted: Boolean) {
        // With the permission granted, ACTION_CALL places the call directly. Without it,
        // ACTION_DIAL only opens the dialer with the number filled in, which needs no permission.
        if (requestCode == CODE_REQUEST_COMMON_PERMISSION_CALL) {
            val intent = Intent(
                if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL
            )
            intent.data = Uri.parse("tel:000-0000000")
            startActivity(intent)
        } else if (requestCode == CODE_REQUEST_COMMON_PERMISSION_WRITE_STORAGE) {
            // The QR code is drawn as a square 60% of the root view's width. For example, a width
            // of 1080 gives 648 by 648 pixels.
            Observable.just<String>(HttpConfig.getQRCodeUrl(MXUser.getInstance().userId))
                .map<File>(Function { url: String ->
                    val bitmap = QRCodeUtils.generateBitmap(
                        url,
                        (rootView.width * 0.6).toInt(),
                        (rootView.width * 0.6).toInt(),
                        5
                    )
                    // map sits above subscribeOn, so both drawing and writing run on the io
                    // thread. An exception thrown by saveBitmap reaches onError.
                    saveBitmap(bitmap)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<File> {
                    // Kept so that onDestroy can dispose it.
                    override fun onSubscribe(d: Disposable) {
                        saveDisposable = d
                    }

                    override fun onNext(file: File) {
                        // 其次把文件插入到系统图库
                        try {
                            // A FileNotFoundException is only printed; the broadcast and the
                            // success toast still follow.
                            MediaStore.Images.Media.insertImage(
                                requireActivity().contentResolver,
                                file.absolutePath, file.name, null
                            )
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        // 最后通知图库更新
                        requireContext()
                            .sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(file)
                                )
                            )
                        showToast("邀请图片已保存到本地")
                    }

                    // Reports failures from drawing or writing the bitmap, including ones rethrown
                    // by saveBitmap.
                    override fun onError(e: Throwable) {
                        showToast("保存图片出错。" + e.message)
                    }

                    override fun onComplete() {
                    }
                })
        }
        // Runs for every request code, after any handling done here.
        super.onPermissionRequestCallBack(requestCode, granted)
    }

    /**
     * There is one file per userId under the cache directory. If it already exists, it is returned
     * unchanged and the new bitmap is not written.
     */
    private fun saveBitmap(bitmap: Bitmap?): File {
        val destFile = File(
            requireContext().cacheDir.absolutePath +
                    HttpConfig.DIRECTORY_CAPTURE_SUF + "QRCode_" +
                    MXUser.getInstance().userId + ".png"
        )
        if (destFile.exists()) {
            // 已经保存过
            return destFile
        } else {
            // The result of mkdirs is not checked; if the directory is still missing,
            // FileOutputStream throws, and that exception is handled below.
            if (destFile.getParentFile() != null) {
                destFile.getParentFile()?.mkdirs()
            }

            try {
                // use closes the stream even when compress or flush throws.
                FileOutputStream(destFile).use { fos ->
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                }
            } catch (e: Exception) {
                // A partly written file would be taken as saved next time.
                destFile.delete()
                // Rethrown so that the observer's onError shows the message.
                throw e
            }
        }
        // Only reached after a fresh write; the bitmap must not be used after this.
        bitmap!!.recycle()
        return destFile
    }

    companion object {
        /**
         * These request codes are passed to request and matched again in onRequestSuccess. The two
         * permission codes are matched in onPermissionRequestCallBack, so they must stay distinct.
         */
        private const val CODE_REQUEST_USER_INFO = RequestCode.CODE_USER_INFO
        private const val CODE_REQUEST_VERSION = RequestCode.CODE_APP_VERSION
        private const val CODE_REQUEST_COMMON_PERMISSION_CALL = 16
        private const val CODE_REQUEST_COMMON_PERMISSION_WRITE_STORAGE = 17
    }
}
