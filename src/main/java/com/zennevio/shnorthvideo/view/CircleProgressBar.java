/*
 * Draws a 4dp ring in two passes: a full circle in the back colour, then an arc in the progress
 * colour. The arc starts at the top and runs clockwise for progress percent of the turn. Each
 * setter stores its value and invalidates, so the next onDraw uses it.
 */
package com.zennevio.shnorthvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A ring: the back colour all round, the progress colour over progress % of it, from the top.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int backColor = Color.LTGRAY;
    private int progColor = Color.RED;
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 4dp converted to pixels by screen density, e.g. 12px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setBackColor(int colorRes) {
        backColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setProgColor(int colorRes) {
        progColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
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
        // The oval is inset by half the stroke on each side because a stroke is centred on its
        // path. Without the inset, the ring's outer half would be cut off at the view edge.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(backColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progColor);
        // -90 degrees is the top. Dividing by 100f keeps fractions, e.g. progress 33 sweeps 118.8
        // degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
