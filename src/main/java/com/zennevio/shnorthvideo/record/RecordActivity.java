/*
 * The recorder is built from four int extras, each falling back to ConfigActivity's current static
 * position, and prepared on the preview surface. One button toggles through the recording flag.
 * startRecord sets the flag only when the recorder starts. stopRecord clears it at once and asks
 * the recorder to save. A successful save hands the reported path to VideoUploadActivity and
 * closes this screen, and onDestroy releases the recorder.
 */
package com.zennevio.shnorthvideo.record;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.activity.VideoUploadActivity;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.record.util.Config;

/**
 * Records one clip from the camera into Config.RECORD_FILE_PATH with the settings that
 * ConfigActivity chose (passed as extras), then opens the publish screen for it (originType 0 =
 * camera). The button starts and stops the recording.
 */
public class RecordActivity extends BaseActivity {

    // Encoded sizes per ConfigActivity position: 480P, 720P, 1080P, for 4:3 and for 16:9.
    private static final int[][] SIZES_4_3 = {{640, 480}, {960, 720}, {1440, 1080}};
    private static final int[][] SIZES_16_9 = {{854, 480}, {1280, 720}, {1920, 1080}};
    /**
     * Bits per second for each bitrate position: 1, 2 and 4 million.
     */
    private static final int[] BITRATES = {1000 * 1000, 2000 * 1000, 4000 * 1000};

    private SurfaceView svPreview;
    private Button btnRecord;
    private PLShortVideoRecorder recorder;
    /**
     * Chooses what the button does. It is true only between a successful start and the next stop.
     */
    private boolean recording = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_record;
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
        svPreview = findViewById(R.id.svPreview);
        btnRecord = findViewById(R.id.btnRecord);
    }

    @Override
    protected void setListeners() {
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        int ratio = intent.getIntExtra("PreviewSizeRatio", ConfigActivity.PREVIEW_SIZE_RATIO_POS);
        int sizeLevel = intent.getIntExtra("EncodingSizeLevel", ConfigActivity.ENCODING_SIZE_LEVEL_POS);
        // Ratio 0 picks the 4:3 table and any other value picks 16:9. For example, ratio 1 with
        // level 2 gives {1920, 1080}. A level outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        int[] size = (ratio == 0 ? SIZES_4_3 : SIZES_16_9)[sizeLevel];
        recorder = new PLShortVideoRecorder();
        recorder.setVideoSize(size[0], size[1]);
        // The bitrate position indexes BITRATES directly; position 0 gives 1,000,000.
        recorder.setEncodingBitrate(BITRATES[intent.getIntExtra("EncodingBitrateLevel", ConfigActivity.ENCODING_BITRATE_LEVEL_POS)]);
        // The position is zero-based and the channel count is not, so position 0 gives 1 channel
        // and position 1 gives 2.
        recorder.setAudioChannels(intent.getIntExtra("AudioChannelNum", ConfigActivity.AUDIO_CHANNEL_NUM_POS) + 1);
        // A failed prepare only shows a toast. The screen stays open and the recorder field stays
        // set.
        if (!recorder.prepare(svPreview, Config.RECORD_FILE_PATH)) {
            ToastUtils.toast(this, "相机不可用");
        }
    }

    private void startRecord() {
        // The flag and the button label change only when start reports success. A failed start
        // leaves the next tap trying to start again.
        if (recorder.start()) {
            recording = true;
            btnRecord.setText(R.string.record_stop);
        } else {
            ToastUtils.toast(this, "无法开始拍摄");
        }
    }

    private void stopRecord() {
        // The state resets before the save finishes, so the button reads "start" while the file is
        // still being written.
        recording = false;
        btnRecord.setText(R.string.record_start);
        recorder.stop(new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String path) {
                // The path reported by the listener is forwarded; 0 marks the clip as camera
                // footage for the publish screen.
                Intent intent = new Intent(RecordActivity.this, VideoUploadActivity.class);
                intent.putExtra("videoPath", path);
                intent.putExtra("originType", 0);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSaveVideoFailed(String error) {
                // On a failed save the screen stays open with the recorder still prepared.
                ToastUtils.toast(RecordActivity.this, "拍摄失败：" + error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder that initData created, after the base class has finished its own
        // teardown.
        recorder.release();
    }
}
