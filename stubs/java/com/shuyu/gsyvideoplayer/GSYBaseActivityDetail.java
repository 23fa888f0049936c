// Stand-in for com.shuyu.gsyvideoplayer.GSYBaseActivityDetail (GSYVideoPlayer, not served here):
// an AppCompatActivity whose initVideoBuilderMode() applies the subclass's option builder to its
// player. No playback, no orientation handling.
package com.shuyu.gsyvideoplayer;

import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public abstract class GSYBaseActivityDetail<T extends GSYBaseVideoPlayer> extends AppCompatActivity {

    public void initVideoBuilderMode() {
        // Sets no video callback, unlike the library's version.
        getGSYVideoOptionBuilder().build(getGSYVideoPlayer());
    }

    public abstract T getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    public abstract void clickForFullScreen();

    public abstract boolean getDetailOrientationRotateAuto();
}
