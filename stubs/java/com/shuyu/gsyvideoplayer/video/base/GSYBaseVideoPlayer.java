// Stand-in for com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer (GSYVideoPlayer, not served
// here and needing native ijkplayer): a black FrameLayout with the library's top bar (layout_top
// holding a back button) that keeps the options it is given. It plays nothing.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

    public GSYBaseVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        // The library's own layout has @+id/layout_top holding @+id/back; library ids end up in
        // the app's R, so they are looked up there by name.
        int bar = (int) (48 * getResources().getDisplayMetrics().density);
        FrameLayout top = new FrameLayout(context);
        top.setId(idNamed("layout_top"));
        ImageView back = new ImageView(context);
        back.setId(idNamed("back"));
        back.setImageResource(android.R.drawable.ic_media_previous);
        top.addView(back, new LayoutParams(bar, bar, Gravity.CENTER_VERTICAL | Gravity.START));
        addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar, Gravity.TOP));
    }

    private int idNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : NO_ID;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.title = title;
        return true;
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
