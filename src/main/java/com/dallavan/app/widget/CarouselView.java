/*
 * Wraps an UltraViewPager as an image carousel with a white-dot indicator centred at the bottom,
 * where the focused dot uses the main colour, plus optional infinite looping with auto scroll.
 * Each call to setCarousels or setCarouselsWithVideo builds a fresh BannerAdapter from the stored
 * context, corner radius and scale type, and attaches it to the pager. When the list is null or
 * holds at most one item, these calls turn off the indicator, looping and auto scroll.
 * setImgRadius only affects adapters built after it, so call it before setting the carousel data.
 */
package com.dallavan.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dallavan.app.R;
import com.dallavan.app.adapter.BannerAdapter;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.List;

public class CarouselView {

    private UltraViewPager viewPager;

    private BannerAdapter adapter;

    private Context mContext;
    //ImageView的缩放类型 默认是居中裁剪
    private ImageView.ScaleType mType;

    private int imgRadius = 4;

    public CarouselView(UltraViewPager viewPager, boolean isLoop) {
        this(viewPager, isLoop, ImageView.ScaleType.CENTER_CROP);
    }

    public CarouselView(UltraViewPager viewPager, boolean isLoop, ImageView.ScaleType type) {
        this.viewPager = viewPager;
        mContext = viewPager.getContext();
        this.mType = type;
        initViewPager(isLoop);
    }

    private void initViewPager(boolean isLoop) {
        // Converts 3dp to pixels, e.g. 6 px at a density of 2.0, and uses it as the dot radius and
        // in the indicator margins, the last margin being twice that.
        int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, mContext.getResources().getDisplayMetrics());
        viewPager.initIndicator();
        viewPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(ContextCompat.getColor(mContext, R.color.color_main))
                .setNormalColor(Color.WHITE)
                .setRadius(dotSize)
                .setMargin(0, 0, dotSize, dotSize * 2);
        viewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        viewPager.getIndicator().build();
        // Looping and a 3000 ms auto-scroll interval are switched on only when requested;
        // otherwise the pager keeps its own defaults.
        if (isLoop) {
            viewPager.setInfiniteLoop(isLoop);
            viewPager.setAutoScroll(3000);
        }
    }

    /**
     * Read only when an adapter is built, so a change here does not affect an adapter already
     * attached.
     */
    public void setImgRadius(int r) {
        imgRadius = r;
    }

    public void setCarousels(List<String> carousels) {
        // The adapter is still built and attached below even for a null or single-item list; only
        // the indicator and scrolling are switched off.
        if (carousels == null || carousels.size() <= 1) {
            viewPager.disableIndicator();
            viewPager.setInfiniteLoop(false);
            viewPager.disableAutoScroll();
        }
        // Replaces any earlier adapter on every call.
        adapter = new BannerAdapter(mContext, imgRadius, mType);
        adapter.setBannerUrls(carousels);
        viewPager.setAdapter(adapter);
    }

    /**
     * 设置添加了视频的图片
     */
    public void setCarouselsWithVideo(List<BannerAdapter.BannerInfo> banners) {
        if (banners == null || banners.size() <= 1) {
            viewPager.disableIndicator();
            viewPager.setInfiniteLoop(false);
            viewPager.disableAutoScroll();
        }
        adapter = new BannerAdapter(mContext, imgRadius, mType);
        adapter.setBanners(banners);
        viewPager.setAdapter(adapter);
    }
}
