package com.zennevio.shnorthvideo.view.autolinktextview;

import java.util.regex.Pattern;

/**
 * The kinds of text that AutoLinkTextView turns into links, each with its pattern.
 */
public enum AutoLinkMode {

    MODE_HASHTAG(Pattern.compile("#[^\\s#]+"));

    final Pattern pattern;

    AutoLinkMode(Pattern pattern) {
        this.pattern = pattern;
    }
}
