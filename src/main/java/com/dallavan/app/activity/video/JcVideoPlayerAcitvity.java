/*
 * Plays one looping video from an address passed in by the caller. newInstance puts a cover image
 * address and a video address into Intent extras, and onCreate reads them back into fields before
 * building the screen. The overridden library hooks return the layout's player view and an option
 * builder that uses those fields: the video URL, a cover frame loaded from the image address,
 * caching while playing, and looping. The back view finishes the activity, and ImmersionBar makes
 * the status bar transparent above the top layout.
 */
package com.dallavan.app.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.dallavan.app.R;
import com.dallavan.app.utils.ImageLoaderUtil;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class JcVideoPlayerAcitvity extends GSYBaseActivityDetail<StandardGSYVideoPlayer> {
    public static final String KEY_IMAGE = "KEY_IMAGE";
    public static final String KEY_VIDEO = "KEY_VIDEO";
    private String imageUrl;
    private String videoUrl;

    /**
     * Both extras travel as plain strings; a missing extra reads back as null in onCreate.
     */
    public static void newInstance(Context context, String image, String video) {
        Intent intent = new Intent(context, JcVideoPlayerAcitvity.class);
        intent.putExtra(KEY_IMAGE, image);
        intent.putExtra(KEY_VIDEO, video);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The fields must be filled before initVideoBuilderMode, which builds the player from
        // getGSYVideoOptionBuilder. That builder reads imageUrl and videoUrl, and the player view
        // must already be in the layout.
        if (intent != null) {
            imageUrl = intent.getStringExtra(KEY_IMAGE);
            videoUrl = intent.getStringExtra(KEY_VIDEO);
        }
        setContentView(R.layout.activity_jc_video_player);
        initVideoBuilderMode();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        initStatusBar();
    }

    /**
     * This runs after setContentView because titleBarMarginTop looks up layout_top. It pushes that
     * bar below the transparent status bar.
     */
    private void initStatusBar() {
        ImmersionBar.with(this)
                .transparentStatusBar().barAlpha(0.0f)
                .statusBarDarkFont(false, 0.2f)
                .keyboardEnable(true)
                .fullScreen(false)
                .titleBarMarginTop(findViewById(R.id.layout_top)).init();
    }


    @Override
    public StandardGSYVideoPlayer getGSYVideoPlayer() {
        return findViewById(R.id.v_video);
    }


    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // The suffix is appended to the image URL, so the loaded frame comes from that address
        // with "?vframe/jpg/offset/0" added; a null imageUrl becomes the text "null" plus the
        // suffix. The frame is the player's cover.
        ImageView cover = new ImageView(this);
        ImageLoaderUtil.loadFitXYImg(cover, imageUrl + "?vframe/jpg/offset/0");
        return new GSYVideoOptionBuilder()
                .setThumbImageView(cover)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setAutoFullWithSize(true)
                .setLockLand(false)
                .setSeekRatio(1f)
                .setLooping(true)
                .setStartAfterPrepared(true);
    }

    /**
     * The empty body means a full-screen click request does nothing on this screen.
     */
    @Override
    public void clickForFullScreen() {

    }

    /**
     * Returning false keeps this detail screen from rotating automatically.
     */
    @Override
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }

}
