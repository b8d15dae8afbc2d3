/*
 * The video's length is read once in initData, and two 0 to 1000 seek bars are mapped onto it.
 * startMs and endMs scale each bar's position by durationMs, and one shared listener keeps start
 * at or below end while refreshing the range label. trim sends both times to PLShortVideoTrimmer
 * behind a waiting dialog. On success it passes the saved path to VideoUploadActivity and
 * finishes; on failure it stays open with a toast.
 */
package com.zennevio.shnorthvideo.select;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.activity.VideoUploadActivity;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.record.util.Config;
import com.zennevio.shnorthvideo.util.BitmapUtil;

import java.io.IOException;

/**
 * Trims the "videoPath" video to the range chosen with the two bars (start and end, in thousandths
 * of the length) into Config.EDITED_FILE_PATH, then opens the publish screen for the copy
 * (originType 1 = album).
 */
public class VideoTrimActivity extends BaseActivity {

    /**
     * Bar resolution: each bar step is one thousandth of the video's length.
     */
    private static final int BAR_MAX = 1000;

    private LinearLayout llBack;
    private ImageView ivCover;
    private TextView tvRange;
    private SeekBar sbStart;
    private SeekBar sbEnd;
    private Button btnNext;
    private String videoPath;
    /**
     * Stays 0 when the length cannot be read, so both ends then map to 0 ms and the label shows
     * 00:00 - 00:00.
     */
    private long durationMs;

    @Override
    protected int getContentView() {
        return R.layout.activity_video_trim;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected void findViews() {
        llBack = findViewById(R.id.llBack);
        ivCover = findViewById(R.id.ivCover);
        tvRange = findViewById(R.id.tvRange);
        sbStart = findViewById(R.id.sbStart);
        sbEnd = findViewById(R.id.sbEnd);
        btnNext = findViewById(R.id.btnNext);
    }

    @Override
    protected void setListeners() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One listener serves both bars, and seekBar tells which bar moved.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end.
                if (seekBar == sbStart && progress > sbEnd.getProgress()) {
                    // SeekBar calls the listener again for this programmatic change. That second
                    // pass finds start equal to end, so no further clamping happens. For example,
                    // with end at 600, dragging start to 700 snaps it back to 600 and the label
                    // shows equal times.
                    sbStart.setProgress(sbEnd.getProgress());
                } else if (seekBar == sbEnd && progress < sbStart.getProgress()) {
                    sbEnd.setProgress(sbStart.getProgress());
                }
                // Refreshed on every change so the label always matches both bars, including after
                // a clamp.
                tvRange.setText(formatTime(startMs()) + " - " + formatTime(endMs()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbStart.setOnSeekBarChangeListener(rangeListener);
        sbEnd.setOnSeekBarChangeListener(rangeListener);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        videoPath = intent.getStringExtra("videoPath");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any RuntimeException from here, such as a null or unreadable path or a non-numeric
            // duration from parseLong, is caught below and leaves durationMs at 0.
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata can be missing, and 0 is used then instead of passing null to parseLong.
            durationMs = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            ToastUtils.toast(this, "无法读取该视频");
        } finally {
            try {
                // Runs on both success and failure, so the retriever is always freed.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        BitmapUtil.loadVideoCover(this, ivCover, videoPath);
        // The maximum is raised before the progress is set. Otherwise setProgress(BAR_MAX) would
        // be clamped to the bar's default maximum of 100.
        sbStart.setMax(BAR_MAX);
        sbEnd.setMax(BAR_MAX);
        sbStart.setProgress(0);
        // Starting at 0 and BAR_MAX selects the whole video by default.
        sbEnd.setProgress(BAR_MAX);
        // The label is set directly so it is correct without waiting on a listener call.
        tvRange.setText(formatTime(startMs()) + " - " + formatTime(endMs()));
    }

    private long startMs() {
        // Multiplying before dividing keeps precision in long arithmetic. For example, a 95,000 ms
        // video with the bar at 250 gives 95,000 × 250 / 1000 = 23,750 ms.
        return durationMs * sbStart.getProgress() / BAR_MAX;
    }

    private long endMs() {
        // With the bar at BAR_MAX this equals durationMs, which is the full length.
        return durationMs * sbEnd.getProgress() / BAR_MAX;
    }

    private void trim() {
        showWaiting("正在裁剪视频...");
        // Every trim writes to the same fixed path. start may equal end, because the listener
        // allows a zero-length range.
        new PLShortVideoTrimmer().trim(videoPath, Config.EDITED_FILE_PATH, startMs(), endMs(), new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String path) {
                // The waiting dialog is dismissed on both outcomes before anything else happens.
                dismissWaiting();
                Intent intent = new Intent(VideoTrimActivity.this, VideoUploadActivity.class);
                intent.putExtra("videoPath", path);
                // 1 marks the clip as coming from the album for the publish screen.
                intent.putExtra("originType", 1);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSaveVideoFailed(String error) {
                dismissWaiting();
                ToastUtils.toast(VideoTrimActivity.this, "裁剪失败：" + error);
            }
        });
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Truncates to whole seconds, and minutes are not capped: 3,725,000 ms becomes 3725 s and
        // prints "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
