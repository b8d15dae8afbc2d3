/*
 * Callback receiving the link mode and matched text of a tapped auto-link.
 */
package com.zennevio.shnorthvideo.view.autolinktextview;

public interface AutoLinkOnClickListener {

  void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
