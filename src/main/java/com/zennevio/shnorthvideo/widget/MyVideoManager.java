/*
 * Extends the GSY player's base manager with helpers that treat a view carrying FULLSCREEN_ID
 * under the activity's content root as the sign of full screen. Pause, resume and release are
 * forwarded to the current listener when one is set, and a back press in full screen is passed to
 * the last listener.
 */
package com.zennevio.shnorthvideo.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.zennevio.shnorthvideo.R;

public class MyVideoManager extends GSYVideoBaseManager {

    public static String TAG="MyVideoManager";

    public static final int FULLSCREEN_ID = R.id.full_id;
    public static final int SMALL_ID = R.id.small_id;

    public MyVideoManager() {
        init();
    }


    /**
     * 处理返回事件
     */
    public boolean backFromWindowFull(Context context) {
        // Returns true only when a full-screen view is found, after hiding the navigation keys and
        // telling the last listener to leave full screen, so the caller can treat the back press
        // as handled; the view itself is not removed here.
        boolean backFrom = false;
        ViewGroup vp = (CommonUtil.scanForActivity(context)).findViewById(Window.ID_ANDROID_CONTENT);
        View oldF = vp.findViewById(FULLSCREEN_ID);

        //则现在处于全屏
        if (oldF != null) {
            backFrom = true;
            CommonUtil.hideNavKey(context);
            if (lastListener() != null) {
                lastListener().onBackFullscreen();
            }
        }
        return backFrom;
    }

    public void releaseAllVideos() {
        if (listener() != null) {
            // The listener hears completion first, then releaseMediaPlayer from the base class
            // frees the player.
            listener().onCompletion();
        }
        releaseMediaPlayer();
    }

    public void onPause() {
        if (listener() != null) {
            listener().onVideoPause();
        }
    }

    public void onResume() {
        if (listener() != null) {
            listener().onVideoResume();
        }
    }

    public void onResume(boolean seek) {
        if (listener() != null) {
            listener().onVideoResume(seek);
        }
    }

    public boolean isFullState(Activity activity) {
        final ViewGroup vp = (CommonUtil.scanForActivity(activity)).findViewById(Window.ID_ANDROID_CONTENT);
        final View full = vp.findViewById(FULLSCREEN_ID);
        final GSYVideoPlayer gsyVideoPlayer;
        if (full != null) {
            // The cast throws ClassCastException if a view of another type carries FULLSCREEN_ID;
            // otherwise the result is just whether such a view exists.
            gsyVideoPlayer = (GSYVideoPlayer) full;
        } else {
            gsyVideoPlayer = null;
        }
        return gsyVideoPlayer != null;
    }
}
