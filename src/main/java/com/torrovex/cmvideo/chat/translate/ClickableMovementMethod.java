/*
 * Lets a TextView react to taps on ClickableSpan text: a press selects the span's text range, a
 * release calls the span's onClick, and initialize clears any selection when text is attached.
 * Only the down and up actions are inspected, and every other action returns false.
 */
package com.torrovex.cmvideo.chat.translate;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends BaseMovementMethod {

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getActionMasked();

    if (action == MotionEvent.ACTION_UP ||
        action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Convert the touch from view coordinates to layout coordinates: subtract the padding, then
      // add the scroll so that scrolled text still maps to the right character.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

      if (link.length > 0) {
        if (action == MotionEvent.ACTION_UP) {
          link[0].onClick(widget);
        }
        else {
          // Selecting the span on press highlights the link until release; when several spans
          // cover the offset, only the first one is used.
          Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
        }
        return true;
      }
      else {
        // A touch outside any link clears the highlight and returns false, leaving the event
        // unhandled.
        Selection.removeSelection(buffer);
      }
    }

    return false;
  }

  @Override
  public void initialize(TextView widget, Spannable text) {
    Selection.removeSelection(text);
  }
}
