/*
 * Empty BaseActivity subclass: it returns 0 as its layout and null as its title, and its view,
 * listener and data hooks do nothing.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;

import com.zennevio.shnorthvideo.base.BaseActivity;

public class DebugActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return 0;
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
