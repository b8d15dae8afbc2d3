/*
 * Measures itself as a square as wide as its layout allows.
 */
package com.zennevio.shnorthvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView as high as it is wide.
 */
public class SquareWidthImageView extends AppCompatImageView {

    public SquareWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec in place of the height spec measures the height under the same
        // limits as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
