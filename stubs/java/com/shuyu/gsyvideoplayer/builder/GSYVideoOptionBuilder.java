// Stand-in for com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder (GSYVideoPlayer, not served
// here): collects the options and hands them to a player in build(player).
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoOptionBuilder {

    private String url;
    private boolean cacheWithPlay;
    private boolean rotateViewAuto = true;
    private boolean autoFullWithSize;
    private boolean lockLand;
    private float seekRatio = 1f;
    private boolean looping;
    private boolean startAfterPrepared = true;
    private View thumbImageView;

    public GSYVideoOptionBuilder setThumbImageView(View thumbImageView) {
        this.thumbImageView = thumbImageView;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
        return this;
    }

    public GSYVideoOptionBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
        return this;
    }

    public void build(GSYBaseVideoPlayer player) {
        // The third argument is always null in this stub, while the library's builder passes the
        // cache path set on it to setUp.
        player.setUp(url, cacheWithPlay, null);
        player.setRotateViewAuto(rotateViewAuto);
        player.setAutoFullWithSize(autoFullWithSize);
        player.setLockLand(lockLand);
        player.setSeekRatio(seekRatio);
        player.setLooping(looping);
        player.setStartAfterPrepared(startAfterPrepared);
        if (thumbImageView != null) {
            player.setThumbImageView(thumbImageView);
        }
    }
}
