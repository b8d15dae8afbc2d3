/*
 * Shows the image from the "url" extra, using ic_default_img as both placeholder and error image,
 * and closes when the image is tapped.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.View;

import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.view.SquareWidthImageView;

public class ShowImageActivity extends BaseActivity {
    private SquareWidthImageView ivHead;

    @Override
    protected void findViews() {
        ivHead = findViewById(R.id.ivHead);
    }

    @Override
    protected void setListeners() {
        // The image covers the screen, so a tap on it acts as the back action.
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        // Reads getIntent() rather than the intent parameter; a missing extra passes null on to
        // the image loader.
        String url = getIntent().getStringExtra("url");
        AtmosImage.getInstance().display(url, ivHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_show_image;
    }
    @Override
    protected boolean useToolbar() {
        return false;
    }
}
