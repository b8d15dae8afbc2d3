/*
 * Turns taps on the frame into two callbacks through a GestureDetector. A confirmed single tap
 * calls the play/pause listener, and a double tap calls the like listener. A single tap is
 * confirmed only after the double-tap timeout, so the first tap of a double tap never also toggles
 * playback. An unset listener leaves its gesture consumed and ignored.
 */
package com.zennevio.shnorthvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Overlay of a video page: a single tap plays or pauses, a double tap likes.
 */
public class LikeView extends FrameLayout {

    private OnLikeListener onLikeListener;
    private OnPlayPauseListener onPlayPauseListener;
    private final GestureDetector gestureDetector;

    public interface OnLikeListener {
        void onLikeListener();
    }

    public interface OnPlayPauseListener {
        void onPlayOrPause();
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view.
                // Returning false here would mean no tap or double tap is ever seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPlayPauseListener != null) {
                    onPlayPauseListener.onPlayOrPause();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onLikeListener != null) {
                    onLikeListener.onLikeListener();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
        this.onPlayPauseListener = onPlayPauseListener;
    }
}
