/*
 * Tracks which TouchableSpan a finger is on in a TextView. It marks that span pressed and selects
 * its text range while the finger is held, and clears both when the finger leaves the span, lifts
 * or the gesture is cancelled. The base LinkMovementMethod handles each event first, and its
 * result is returned unchanged.
 */
package com.zennevio.shnorthvideo.view.autolinktextview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/** @description: 自动链接文本点击监听 */
class LinkTouchMovementMethod extends LinkMovementMethod {
  /**
   * Span found under the finger on ACTION_DOWN; null when the touch started off any span, or after
   * the finger released or left it.
   */
  private TouchableSpan pressedSpan;

  @Override
  public boolean onTouchEvent(TextView textView, final Spannable spannable, MotionEvent event) {
    int action = event.getAction();
    boolean isHandledTouchEvent = super.onTouchEvent(textView, spannable, event);
    if (action == MotionEvent.ACTION_DOWN) {
      pressedSpan = getPressedSpan(textView, spannable, event);
      if (pressedSpan != null) {
        pressedSpan.setPressed(true);
        Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
      }
    } else if (action == MotionEvent.ACTION_MOVE) {
      TouchableSpan touchedSpan = getPressedSpan(textView, spannable, event);
      // Compared by identity, so sliding onto a different span also releases the pressed one
      // without pressing the new one.
      if (pressedSpan != null && touchedSpan != pressedSpan) {
        pressedSpan.setPressed(false);
        pressedSpan = null;
        Selection.removeSelection(spannable);
      }
    } else {
      if (pressedSpan != null) {
        pressedSpan.setPressed(false);
        textView.setClickable(false);
      }
      pressedSpan = null;
      Selection.removeSelection(spannable);
      if (!isHandledTouchEvent && event.getAction() == MotionEvent.ACTION_UP) {
        // TextView处理返回false时，ACTION_UP需要主动触发parent控件的点击
        ViewParent parent = textView.getParent();
        if (parent instanceof ViewGroup) {
          ((ViewGroup) parent).performClick();
        }
      }
    }
    return isHandledTouchEvent;
  }

  //获取文本点击位置的TouchableSpan
  private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

    int x = (int) event.getX();
    int y = (int) event.getY();

    // Converts view coordinates to layout coordinates: a touch at x=120 with 20px total left
    // padding and scrollX 30 gives 120-20+30=130.
    x -= textView.getTotalPaddingLeft();
    y -= textView.getTotalPaddingTop();

    x += textView.getScrollX();
    y += textView.getScrollY();

    Layout layout = textView.getLayout();
    int line = layout.getLineForVertical(y);
    int off = layout.getOffsetForHorizontal(line, x);
    // A zero-length range returns the spans covering that character offset; only the first is used
    // when spans overlap.
    TouchableSpan[] links = spannable.getSpans(off, off, TouchableSpan.class);

    return links.length > 0 ? links[0] : null;
  }
}
