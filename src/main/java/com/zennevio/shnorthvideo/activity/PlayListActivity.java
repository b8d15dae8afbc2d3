/*
 * Hosts the activity_play_list layout with no views, listeners or data handling of its own; every
 * hook here is empty.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;

import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;

public class PlayListActivity extends BaseActivity {

    /**
     * Static, so a single value is shared by every instance for the life of the process.
     */
    public static int initPos;

    @Override
    protected int getContentView() {
        return R.layout.activity_play_list;
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData(Intent intent) {
    }

}
