package com.zennevio.shnorthvideo.view;

import com.zennevio.shnorthvideo.view.autolinktextview.AutoLinkMode;
import com.zennevio.shnorthvideo.view.autolinktextview.AutoLinkTextView;

/**
 * Sets a video's description text, with its #category as a link.
 */
public class AutoLinkHerfManager {

    public static void setContent(String text, AutoLinkTextView textView) {
        textView.setAutoLinkText(text, AutoLinkMode.MODE_HASHTAG);
    }
}
