/*
 * A popup that shows a QR code for url and has a save button. After the image view has been laid
 * out, the code builds a bitmap on an io thread and sets it on the main thread. If building the
 * bitmap fails, the popup shows a toast and closes. Tapping save calls saveCallback and then
 * dismisses, so the caller does the actual saving.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.utils.QRCodeUtils
import com.dallavan.app.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 生成二维码
 * @param url 二维码内容
 * @param saveCallback 保存二维码图片回调
 */

class QRCodeDialog(activity: Activity, url: String, private val saveCallback: () -> Unit) : BasePopWindow(activity, 0.7f, -1f) {

    override fun getContentViewRes(): Int = R.layout.pop_qr_code

    init {
        creteQRCode(url)
    }

    private fun creteQRCode(url: String) {
        // Posting waits until the image view has been laid out, so its width is the laid-out size
        // and not 0.
        rootView.findViewById<ImageView>(R.id.ivQRCode).post {
            Observable
                    .just(url)
                    .map {
                        // The bitmap is square, with each side equal to the view width minus the
                        // horizontal padding. For example, a 600 px view with 20 px padding on
                        // each side gives a 560×560 bitmap.
                        val width = rootView.findViewById<ImageView>(R.id.ivQRCode).width -
                                rootView.findViewById<ImageView>(R.id.ivQRCode).paddingLeft -
                                rootView.findViewById<ImageView>(R.id.ivQRCode).paddingRight
                        QRCodeUtils.generateBitmap(it, width, width, 5)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Bitmap> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(bitmap: Bitmap) {
                            rootView.findViewById<ImageView>(R.id.ivQRCode).setImageBitmap(bitmap)
                        }

                        // On failure the popup shows a toast and closes instead of staying open
                        // with an empty image.
                        override fun onError(e: Throwable) {
                            ToastUtils.show(activity, "生成二维码失败，请稍后重试")
                            dismiss()
                        }

                        override fun onComplete() {

                        }
                    })
        }
        rootView.findViewById<TextView>(R.id.btnSave).setOnClickListener {
            saveCallback()
            dismiss()
        }
    }

}
