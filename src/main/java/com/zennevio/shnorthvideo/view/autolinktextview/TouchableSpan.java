package com.zennevio.shnorthvideo.view.autolinktextview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link span drawn in its colour, or in the pressed colour while the finger is on it.
 */
abstract class TouchableSpan extends ClickableSpan {

    private final int normalColor;
    private final int pressedColor;
    private boolean pressed;

    TouchableSpan(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.setUnderlineText(false);
    }
}
