/*
 * Wraps each match of the given modes' patterns in a TouchableSpan, drawn in a fixed link colour
 * and in light grey while pressed. The constructor installs a LinkTouchMovementMethod for touches
 * on the text. It also clears the highlight colour, so a pressed link gets no selection
 * background.
 */
package com.zennevio.shnorthvideo.view.autolinktextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;

/**
 * TextView whose text parts matching the given AutoLinkModes become touchable links.
 */
public class AutoLinkTextView extends AppCompatTextView {

    private static final int LINK_COLOR = 0xFFFACE15;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHighlightColor(Color.TRANSPARENT);
        setMovementMethod(new LinkTouchMovementMethod());
    }

    public void setAutoLinkText(String text, AutoLinkMode... modes) {
        SpannableString spannable = new SpannableString(text);
        for (AutoLinkMode mode : modes) {
            // Each mode's matcher runs over the original text and sets its spans independently, so
            // spans from different modes may overlap.
            Matcher matcher = mode.pattern.matcher(text);
            while (matcher.find()) {
                // A link only shows its press; nothing handles its click.
                spannable.setSpan(new TouchableSpan(LINK_COLOR, Color.LTGRAY) {
                    @Override
                    public void onClick(View widget) {
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }
}
