/*
 * Static Glide helpers that load a URL or file into an ImageView with a given crop or transform;
 * Glide.with(imageView) ties each request to that view's lifecycle.
 */
package com.dallavan.app.utils;

import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;

public class ImageLoaderUtil {

    /**
     * A null or empty url shows the placeholder.
     */
    public static void loadCircleImg(ImageView imageView, int placeholder, String url) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).circleCrop().into(imageView);
    }

    public static void loadFileImage(ImageView imageView, File file) {
        Glide.with(imageView).load(file).into(imageView);
    }

    public static void loadCircleFileImage(ImageView imageView, File file) {
        Glide.with(imageView).load(file).circleCrop().into(imageView);
    }

    public static void loadFitXYImg(ImageView imageView, String url) {
        // Set before loading so the image is stretched to fill the view whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(imageView).load(url).into(imageView);
    }

    /**
     * @param radius corner radius in dp
     */
    public static void loadRoundedCornersImg(ImageView imageView, String url, int radius) {
        // Converts dp to pixels with the screen density, then truncates: 10 dp at density 2.75 is
        // 27.5, which becomes 27 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
                imageView.getResources().getDisplayMetrics());
        Glide.with(imageView).load(url).transform(new RoundedCorners(px)).into(imageView);
    }
}
