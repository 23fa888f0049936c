/*
 * Pages banner entries in a PagerAdapter, each page a FrameLayout holding a rounded-corner image.
 * Video entries also get a centred play icon, a black background and a still frame taken from the
 * video address. Entries come either from plain URLs through setBannerUrls, which marks all of
 * them as images, or from prepared BannerInfo objects through setBanners. The adapter itself
 * listens to every page image: it reads the BannerInfo stored under tag_img and opens either the
 * video player or the image browser.
 */
package com.dallavan.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dallavan.app.R;
import com.dallavan.app.activity.common.ImageBrowserActivity;
import com.dallavan.app.activity.video.JcVideoPlayerAcitvity;
import com.dallavan.app.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context mContext;
    private final ImageView.ScaleType mType;
    private List<BannerInfo> banners;
    /**
     * One instance of each is shared by all pages: params makes the image fill the frame, and
     * playParams centres the play icon.
     */
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private int imgRadius;


    public BannerAdapter(Context context, int imgRadius, ImageView.ScaleType mType) {
        playParams.gravity = Gravity.CENTER;
        mContext = context;
        this.mType = mType;
        this.imgRadius = imgRadius;
    }

    /**
     * A null list clears the banners, so getCount returns 0. Otherwise each URL is wrapped as an
     * image entry, so this path never yields video pages.
     */
    public void setBannerUrls(List<String> bannerInfos) {
        if (bannerInfos == null) {
            banners = null;
        } else {
            banners = new ArrayList<>();
            for (String url : bannerInfos) {
                banners.add(new BannerInfo(url, false));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The given list is kept by reference, and null gives zero pages.
     */
    public void setBanners(List<BannerInfo> bannerInfos) {
        this.banners = bannerInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    //加载布局
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout layout = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        layout.addView(image, params);
        // The pager asks only for positions below getCount, so banners is non-null here.
        BannerInfo bannerInfo = banners.get(position);
        image.setScaleType(mType);
        image.setOnClickListener(this);
        // Storing the entry on the view lets onClick find the tapped banner without knowing its
        // position.
        image.setTag(R.id.tag_img, bannerInfo);
        if (bannerInfo.isVideo) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.mipmap.ic_play);
            layout.addView(imageView, playParams);
            layout.setBackgroundColor(Color.BLACK);
        }
        // Video entries show a still made by appending the same frame suffix the player uses for
        // its cover.
        ImageLoaderUtil.loadRoundedCornersImg(image, bannerInfo.isVideo ? bannerInfo.url + "?vframe/jpg/offset/0" : bannerInfo.url, imgRadius);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        BannerInfo bannerInfo = (BannerInfo) v.getTag(R.id.tag_img);
        if (bannerInfo.isVideo) {
            // One address is passed as both image and video, and the player adds the frame suffix
            // to build its cover.
            JcVideoPlayerAcitvity.newInstance(mContext, bannerInfo.url, bannerInfo.url);
        } else {
            // The browser gets only the image entries, videos skipped, and opens at the tapped one.
            List<String> list = new ArrayList<>();
            // Example: entries [image A, video V, image B] with B tapped. When B is reached the
            // list holds [A], so index becomes 1 and the browser gets [A, B] opened at B.
            int index = 0;
            for (BannerInfo info : banners) {
                if (info == bannerInfo) {
                    index = list.size();
                }
                if (!info.isVideo) {
                    list.add(info.url);
                }
            }
            ImageBrowserActivity.show(mContext, list, index);
        }
    }

    public static class BannerInfo {
        String url;
        boolean isVideo;

        public BannerInfo(String url, boolean isVideo) {
            this.url = url;
            this.isVideo = isVideo;
        }
    }
}
