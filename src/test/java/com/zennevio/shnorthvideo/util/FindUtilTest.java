/*
 * Checks that FindUtil.findSearch marks each occurrence of the keyword with a ForegroundColorSpan
 * of the given colour, and that with a null keyword it still returns Spanned text but adds no
 * span.
 */
package com.zennevio.shnorthvideo.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search keyword is coloured wherever it occurs in a title; without a keyword nothing is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FindUtilTest {

    @Test
    public void highlightsEveryOccurrence() {
        Spanned title = (Spanned) FindUtil.findSearch(Color.RED, "猫和小猫", "猫");
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, title.getSpanStart(spans[0]));
        // In "猫和小猫" the keyword 猫 stands at index 0 and at index 3, so both occurrences are
        // marked.
        assertEquals(3, title.getSpanStart(spans[1]));
        assertEquals(Color.RED, spans[1].getForegroundColor());

        Spanned plain = (Spanned) FindUtil.findSearch(Color.RED, "猫和小猫", null);
        assertEquals(0, plain.getSpans(0, plain.length(), ForegroundColorSpan.class).length);
    }
}
