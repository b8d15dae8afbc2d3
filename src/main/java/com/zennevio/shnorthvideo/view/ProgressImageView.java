/*
 * Draws its image only in a band rising from the bottom by progress percent of the height.
 * setProgress stores the value and redraws.
 */
package com.zennevio.shnorthvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its image filled from the bottom up to progress %.
 */
public class ProgressImageView extends AppCompatImageView {

    private int progress;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress 0..100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The clip top is height * (100 - progress) / 100. For height 200 at progress 75 that is
        // 50, so the lowest 150px show.
        canvas.clipRect(0, getHeight() * (100 - progress) / 100f, getWidth(), getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
