/*
 * GSY standard player with its on-screen controls stripped. Swipe gestures for seek, volume and
 * brightness are turned off, double tap does nothing, and a click toggles playback. The cover
 * image stays until the surface is ready, and the start icon is visible only while paused.
 * Playback goes through a MyVideoManager held by this view; each override that uses it creates it
 * first if the field is still null.
 */
package com.zennevio.shnorthvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;
import com.zennevio.shnorthvideo.R;

public class EmptyControlVideo extends StandardGSYVideoPlayer {
    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    private MyVideoManager myVideoManager;

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        myVideoManager = new MyVideoManager();
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // Base logic runs first, then the three flags are cleared so no gesture mode stays active.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        //不给触摸快进，如果需要，屏蔽下面代码即可
        mChangePosition = false;
        //不给触摸音量，如果需要，屏蔽下面代码即可
        mChangeVolume = false;
        //不给触摸亮度，如果需要，屏蔽下面代码即可
        mBrightness = false;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        // The cover is hidden directly here, not through setViewShowState, which ignores hide
        // requests for it.
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Only requests that make the cover visible go through; hide requests are dropped, so only
        // the surface callbacks can hide it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For non-texture render types the cover is hidden as soon as the surface exists; with
        // texture rendering it waits for onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // Every state other than paused hides the icon.
            if (mCurrentState == CURRENT_STATE_PAUSE) {
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click routed here toggles playback through clickStartIcon, whichever view was
        // clicked.
        clickStartIcon();
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        if (myVideoManager == null) {
            myVideoManager = new MyVideoManager();
        }
        // The application context is passed to the manager on every call.
        myVideoManager.initContext(getContext().getApplicationContext());
        return myVideoManager;
    }

    @Override
    protected boolean backFromFull(Context context) {
        if (myVideoManager == null) {
            myVideoManager = new MyVideoManager();
        }
        return myVideoManager.backFromWindowFull(context);
    }

    @Override
    protected void releaseVideos() {
        if (myVideoManager == null) {
            myVideoManager = new MyVideoManager();
        }
        myVideoManager.releaseAllVideos();
    }


    @Override
    protected int getFullId() {
        if (myVideoManager == null) {
            myVideoManager = new MyVideoManager();
        }
        // The manager is ensured here too, although only the fixed id is returned.
        return R.id.full_id;
    }

    @Override
    protected int getSmallId() {
        if (myVideoManager == null) {
            myVideoManager = new MyVideoManager();
        }
        return R.id.small_id;
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_control_video;
    }

    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停
    }
}
