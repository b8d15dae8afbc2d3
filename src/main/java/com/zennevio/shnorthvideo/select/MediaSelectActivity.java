/*
 * Shows the device's local videos in a four-column grid and sends the tapped one to the trimming
 * screen. findViews reads the operation type extra, gives the grid and a horizontal preview strip
 * their layout managers, then starts the video query. Each batch the query reports is posted to
 * the UI thread: the first creates and attaches the adapter, and later ones are appended to it. A
 * tap passes the file path to VideoTrimActivity and closes this screen.
 */
package com.zennevio.shnorthvideo.select;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.record.model.MediaFile;
import com.zennevio.shnorthvideo.record.util.MediaUtils;
import com.zennevio.shnorthvideo.select.adapter.MediaFileAdapter;

import java.util.List;

public class MediaSelectActivity extends BaseActivity implements MediaFileAdapter.OnItemClickListener {
    private RecyclerView mMediaRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mMediaChosenView;
    private MediaFileAdapter mMediaFileAdapter;

    public static final String TYPE = "operation_type";
    public static final int TYPE_VIDEO_EDIT = 1;
    private int type;
    /**
     * Column count handed to the grid layout manager in findViews.
     */
    public static final int GRID_ITEM_COUNT = 4;

    @Override
    protected void initData(Intent intent) {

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
    protected void setListeners() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Pads the rlTop bar below the status bar and switches the status bar to dark icons on a
        // black background.
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorBlack)
                .titleBar(R.id.rlTop)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void findViews() {

        // Falls back to -1 when the launching intent carries no operation type.
        type = getIntent().getIntExtra(TYPE, -1);

        mMediaRecyclerView = (RecyclerView) findViewById(R.id.media_recycleView);
        mGridLayoutManager = new GridLayoutManager(this, GRID_ITEM_COUNT);
        mMediaRecyclerView.setLayoutManager(mGridLayoutManager);


        // 选择预览的部分
        mMediaChosenView = (RecyclerView) findViewById(R.id.media_choosed_view);
        // 第二个参数设置横纵向滚动
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMediaChosenView.setLayoutManager(linearLayoutManager);

        // Runs last so the grid already has its layout manager when the adapter is attached.
        getLocalMedia();
    }

    public void onClickBack(View view) {
        finish();
    }


    private void getLocalMedia() {
        MediaUtils.getLocalMedia(this.getApplicationContext(), MediaUtils.TYPE_VIDEO, new MediaUtils.LocalMediaCallback() {
            @Override
            public void onLocalMediaFileUpdate(final List<MediaFile> mediaFiles) {
                // Adapter and RecyclerView changes belong on the main thread, so the batch is
                // posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the first batch builds the adapter; later batches are appended, so
                        // the list grows rather than being replaced.
                        if (mMediaFileAdapter == null) {
                            mMediaFileAdapter = new MediaFileAdapter(MediaSelectActivity.this, 0, mediaFiles);
                            mMediaFileAdapter.setOnItemClickListener(MediaSelectActivity.this);
                            mMediaRecyclerView.setAdapter(mMediaFileAdapter);
                        } else {
                            mMediaFileAdapter.addMediaFiles(mediaFiles);
                        }

                    }
                });

            }
        });

    }

    @Override
    public void onMediaItemClicked(MediaFile file, int position) {

        final Intent intent = new Intent(this, VideoTrimActivity.class);
        // The trimming screen receives the path under the "videoPath" key.
        intent.putExtra("videoPath",file.getPath());
        LogUtils.e("选取的视频路径:"+file.getPath());
        startActivity(intent);
        // Closing here drops this screen from the back stack, so Back from trimming skips it.
        finish();

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_media_select;
    }
}
