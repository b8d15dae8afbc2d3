/*
 * Four spinners read and write the public static position fields, so a choice outlives this screen
 * and RecordActivity can use it as a default. initData fills each spinner from a string array and
 * selects the stored position. setupSpinner then attaches a listener that writes each new pick
 * back to its field. The back button only finishes the screen, and every choice is already saved
 * by then.
 */
package com.zennevio.shnorthvideo.record;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;

/**
 * Recording settings. Each spinner keeps its choice in a static field that MainActivity hands to
 * RecordActivity as an extra; the positions index the string arrays of the spinners. The recorder
 * stand-in has no preview-size or encoder choice, so PREVIEW_SIZE_LEVEL_POS and
 * ENCODING_MODE_LEVEL_POS have no spinner and stay 0.
 */
public class ConfigActivity extends BaseActivity {

    /**
     * Defaults traced through RecordActivity: ratio 1 selects the 16:9 table, and size level 1
     * picks 1280x720 from it. Bitrate level 1 gives 2,000,000, and audio position 0 becomes one
     * channel.
     */
    public static int PREVIEW_SIZE_RATIO_POS = 1;
    public static int PREVIEW_SIZE_LEVEL_POS = 0;
    public static int ENCODING_MODE_LEVEL_POS = 0;
    public static int ENCODING_SIZE_LEVEL_POS = 1;
    public static int ENCODING_BITRATE_LEVEL_POS = 1;
    public static int AUDIO_CHANNEL_NUM_POS = 0;

    private LinearLayout llBack;
    private Spinner spPreviewSizeRatio;
    private Spinner spEncodingSizeLevel;
    private Spinner spEncodingBitrateLevel;
    private Spinner spAudioChannelNum;

    @Override
    protected int getContentView() {
        return R.layout.activity_config;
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
    protected void initImmersionBar() {
        super.initImmersionBar();
        // ImmersionBar pads rlTop by the status bar height, so the header sits under a white
        // status bar with dark icons.
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .titleBar(R.id.rlTop)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void findViews() {
        llBack = findViewById(R.id.llBack);
        spPreviewSizeRatio = findViewById(R.id.spPreviewSizeRatio);
        spEncodingSizeLevel = findViewById(R.id.spEncodingSizeLevel);
        spEncodingBitrateLevel = findViewById(R.id.spEncodingBitrateLevel);
        spAudioChannelNum = findViewById(R.id.spAudioChannelNum);
    }

    @Override
    protected void setListeners() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        // RecordActivity uses the size and bitrate positions as indexes into three-entry tables.
        // Only positions 0 to 2 are valid there, and any other value throws when recording opens.
        setupSpinner(spPreviewSizeRatio, R.array.config_preview_size_ratio, PREVIEW_SIZE_RATIO_POS);
        setupSpinner(spEncodingSizeLevel, R.array.config_encoding_size_level, ENCODING_SIZE_LEVEL_POS);
        setupSpinner(spEncodingBitrateLevel, R.array.config_encoding_bitrate_level, ENCODING_BITRATE_LEVEL_POS);
        setupSpinner(spAudioChannelNum, R.array.config_audio_channel_num, AUDIO_CHANNEL_NUM_POS);
    }

    /**
     * Builds the adapter from arrayRes, selects the stored position and sends later picks to the
     * matching static field. The spinner is matched by identity against the fields that findViews
     * filled. position must lie within the array, because setSelection receives it unchanged.
     */
    private void setupSpinner(final Spinner spinner, int arrayRes, int position) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayRes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Plain reference comparison: the same listener code serves all four spinners and
                // tells them apart only by which field they equal.
                if (spinner == spPreviewSizeRatio) {
                    PREVIEW_SIZE_RATIO_POS = pos;
                } else if (spinner == spEncodingSizeLevel) {
                    ENCODING_SIZE_LEVEL_POS = pos;
                } else if (spinner == spEncodingBitrateLevel) {
                    ENCODING_BITRATE_LEVEL_POS = pos;
                } else {
                    AUDIO_CHANNEL_NUM_POS = pos;
                }
            }

            // When nothing is selected, the stored position is left as it was.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
