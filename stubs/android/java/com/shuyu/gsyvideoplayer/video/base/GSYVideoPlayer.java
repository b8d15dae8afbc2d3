// Stand-in for GSYVideoPlayer's base player view (com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer):
// inflates getLayoutId(), draws the video on a TextureView inside R.id.surface_container (scaled by
// GSYVideoType's show type), keeps R.id.thumb (the cover) up until playback, shows play/pause on
// R.id.start, and drives the MediaPlayer held by its GSYVideoViewBridge. While playing it reports
// progress every 500 ms. On the picture a horizontal drag seeks, a vertical drag sets brightness
// (left half) or volume (right half), a double tap runs touchDoubleUp().
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public abstract class GSYVideoPlayer extends FrameLayout implements GSYMediaPlayerListener,
        View.OnClickListener, TextureView.SurfaceTextureListener {
    /**
     * The library numbers pause 5 and error 7, and has buffering (3) and auto-complete (6) states.
     * It also spells the preparing constant CURRENT_STATE_PREPAREING. Here the values run 0 to 4,
     * and completion goes back to normal.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 3;
    public static final int CURRENT_STATE_ERROR = 4;
    private static final int PROGRESS_INTERVAL_MS = 500;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mChangePosition, mChangeVolume, mBrightness;
    protected boolean mIfCurrentIsFullscreen, mLooping;
    protected String mUrl;
    protected ViewGroup mTextureViewContainer, mThumbImageViewLayout;
    protected View mStartButton;
    private TextureView mTextureView;
    private Surface mSurface;
    private GSYVideoProgressListener mProgressListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = this::reportProgress;
    private long mPausePosition, mDownPosition, mLastTapTime;
    private float mDownX, mDownY, mDownBrightness;
    private int mDownVolume;
    private boolean mMoved;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public abstract GSYVideoViewBridge getGSYVideoManager();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mStartButton = findViewById(R.id.start);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> applyShowType());
        mTextureViewContainer.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureViewContainer.setOnClickListener(this);
        mTextureViewContainer.setOnTouchListener(this::onSurfaceTouch);
        if (mStartButton != null) {
            mStartButton.setOnClickListener(this);
        }
        if (mIfCurrentIsFullscreen) {
            setId(getFullId());
        }
        setState(CURRENT_STATE_NORMAL);
    }

    /** The id a full-screen player takes (one made with fullFlag true). */
    protected int getFullId() {
        // This returns View.NO_ID, so a full-screen player gets no id of its own, while the
        // library gives it its manager's full-screen id.
        return View.NO_ID;
    }

    /** The id a small-window player takes; this stand-in opens no small window. */
    protected int getSmallId() {
        return View.NO_ID;
    }

    /** Handles back while a full-screen player shows; this stand-in opens none itself. */
    protected boolean backFromFull(Context context) {
        return false;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** cacheWithPlay and title are not used: the stream is played as is, with no title bar. */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        // This returns nothing, while the library's setUp returns a boolean telling whether the
        // set-up was taken.
        mUrl = url;
    }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void startPlayLogic() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        manager.setListener(this);
        manager.setDisplay(mSurface);
        setState(CURRENT_STATE_PREPARING);
        manager.prepare(mUrl, mLooping);
    }

    public void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else if (mCurrentState != CURRENT_STATE_PREPARING && mUrl != null) {
            startPlayLogic();
        }
    }

    public void release() {
        releaseVideos();
        setState(CURRENT_STATE_NORMAL);
    }

    protected void releaseVideos() {
        getGSYVideoManager().releaseMediaPlayer();
    }

    @Override
    public void onPrepared() {
        getGSYVideoManager().start();
        setState(CURRENT_STATE_PLAYING);
        applyShowType();
    }

    @Override
    public void onAutoCompletion() {
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onCompletion() {
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onError(int what, int extra) {
        setState(CURRENT_STATE_ERROR);
    }

    @Override
    public void onVideoSizeChanged() {
        applyShowType();
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPausePosition = getGSYVideoManager().getCurrentPosition();
            getGSYVideoManager().pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    /** seek: go back to where the pause was before playing on. */
    @Override
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (seek) {
                getGSYVideoManager().seekTo(mPausePosition);
            }
            getGSYVideoManager().start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** Nothing to restore: this stand-in never hands playback to a full-screen copy. */
    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void onClick(View v) {
        // A click on the surface container does nothing here, while the library uses it to show or
        // hide its controls.
        if (v == mStartButton) {
            clickStartIcon();
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void updateStartImage() {
        // The platform's play and pause icons are used here, not the library's own drawables.
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** Picks the drag's gesture: seek when mostly horizontal, else brightness (left) or volume (right). */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX >= absDeltaY) {
            mChangePosition = true;
        } else if (mDownX < getWidth() / 2f) {
            mBrightness = true;
        } else {
            mChangeVolume = true;
        }
    }

    protected void touchDoubleUp() {
        clickStartIcon();
    }

    public void onSurfaceAvailable(Surface surface) {
        getGSYVideoManager().setDisplay(surface);
    }

    /** A new frame was drawn. */
    public void onSurfaceUpdated(Surface surface) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        onSurfaceAvailable(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyShowType();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        getGSYVideoManager().setDisplay(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        onSurfaceUpdated(mSurface);
    }

    private void setState(int state) {
        mCurrentState = state;
        mHandler.removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) {
            mHandler.post(mProgressTask);
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
        } else if (state != CURRENT_STATE_PAUSE) {
            setViewShowState(mThumbImageViewLayout, VISIBLE);
        }
        updateStartImage();
    }

    private void reportProgress() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        long duration = manager.getDuration(), position = manager.getCurrentPosition();
        if (mProgressListener != null && duration > 0) {
            mProgressListener.onProgress((int) (position * 100 / duration), manager.getBufferedPercentage(),
                    (int) position, (int) duration);
        }
        mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL_MS);
    }

    /** Scales the picture inside the TextureView: whole (letter-boxed) or cropped to fill. */
    private void applyShowType() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        float viewW = mTextureView.getWidth(), viewH = mTextureView.getHeight();
        float videoW = manager.getCurrentVideoWidth(), videoH = manager.getCurrentVideoHeight();
        Matrix matrix = new Matrix();
        if (viewW > 0 && viewH > 0 && videoW > 0 && videoH > 0) {
            float scale = GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_FULL
                    ? Math.max(viewW / videoW, viewH / videoH) : Math.min(viewW / videoW, viewH / videoH);
            matrix.setScale(videoW * scale / viewW, videoH * scale / viewH, viewW / 2, viewH / 2);
        }
        mTextureView.setTransform(matrix);
    }

    private boolean onSurfaceTouch(View v, MotionEvent event) {
        GSYVideoViewBridge manager = getGSYVideoManager();
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        Window window = CommonUtil.scanForActivity(getContext()).getWindow();
        float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = mChangePosition = mChangeVolume = mBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                    mDownPosition = manager.getCurrentPosition();
                    mDownVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float brightness = window.getAttributes().screenBrightness;
                    mDownBrightness = brightness < 0 ? 0.5f : brightness;
                    touchSurfaceMoveFullLogic(Math.abs(dx), Math.abs(dy));
                }
                if (mChangeVolume) {
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = mDownVolume - Math.round(dy / v.getHeight() * max);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                } else if (mBrightness) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, mDownBrightness - dy / v.getHeight()));
                    window.setAttributes(lp);
                }
                break;
            case MotionEvent.ACTION_UP:
                long duration = manager.getDuration();
                if (mChangePosition && duration > 0) {
                    manager.seekTo(Math.max(0, Math.min(duration, mDownPosition + (long) (dx / v.getWidth() * duration))));
                } else if (!mMoved) {
                    if (event.getEventTime() - mLastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                        touchDoubleUp();
                    }
                    mLastTapTime = event.getEventTime();
                }
                break;
        }
        return false;
    }
}
