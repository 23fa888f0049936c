// Stand-in for com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer (GSYVideoPlayer, not served
// here and needing native ijkplayer): a black FrameLayout that keeps the options it is given and
// shows the cover view it is handed. It plays nothing and has no controls of its own (the app
// layout supplies layout_top and back).
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * setUp always returns true and only stores its three arguments, and each setter only keeps its
 * value for the matching getter, whereas in GSYVideoPlayer these options drive caching, looping,
 * seeking and screen rotation during playback.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    private String url;
    private boolean cacheWithPlay;
    private String title;
    private boolean rotateViewAuto;
    private boolean autoFullWithSize;
    private boolean lockLand;
    private float seekRatio = 1f;
    private boolean looping;
    private boolean startAfterPrepared;
    private View thumbImageView;

    public GSYBaseVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.title = title;
        return true;
    }

    public void setThumbImageView(View view) {
        removeView(thumbImageView);
        thumbImageView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheWithPlay() {
        return cacheWithPlay;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRotateViewAuto() {
        return rotateViewAuto;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public boolean isAutoFullWithSize() {
        return autoFullWithSize;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public boolean isLockLand() {
        return lockLand;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public float getSeekRatio() {
        return seekRatio;
    }

    public void setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isStartAfterPrepared() {
        return startAfterPrepared;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }
}
