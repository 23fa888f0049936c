/*
 * Opens a screen that pages through a list of image URLs and starts on a chosen page. show puts
 * the list and the start index into the intent as extras. onCreate reads them back, gives the list
 * to the carousel, and then moves the pager to that index.
 */
package com.dallavan.app.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.widget.CarouselView
import com.tmall.ultraviewpager.UltraViewPager

class ImageBrowserActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun show(context: Context, urls: List<String?>?, index: Int) {
            context.startActivity(Intent(context, ImageBrowserActivity::class.java).apply {
                // A null list adds no "urls" extra, so imageList falls back to an empty list.
                urls?.let { putExtra("urls", ArrayList(it)) }
                putExtra("index", index)
            })
        }
    }

    private val imageList: ArrayList<String?> by lazy {
        intent.getStringArrayListExtra("urls") ?: arrayListOf()
    }

    /**
     * The lookup is lazy because findViewById only finds the pager after setContentView. The first
     * use must come after that call.
     */
    private val carouselView: CarouselView by lazy {
        CarouselView(findViewById(R.id.ultraViewPager), false, ImageView.ScaleType.CENTER_INSIDE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browser)
        initTitle("图片浏览")
        carouselView.setCarousels(imageList)
        // This runs after setCarousels, so the pager already holds its pages. A missing index
        // means page 0.
        findViewById<UltraViewPager>(R.id.ultraViewPager).currentItem = intent.getIntExtra("index", 0)
    }
}
