/*
 * Sends touches that land outside a dialog's content area to the dialog. Touches inside the
 * content rectangle are left to normal view handling; others are copied, a release is changed to
 * ACTION_OUTSIDE, and the copy goes to Dialog.onTouchEvent.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * listen for touch events outside of the dialog.
 * 
 */
public class DialogTouchListener implements View.OnTouchListener {

  private final int left;

  private final int top;

  private final Dialog dialog;

  private final int touchSlop;

  public DialogTouchListener(Dialog dialog, Rect windowLocation) {
    this.dialog = dialog;
    this.left = windowLocation.left;
    this.top = windowLocation.top;
    this.touchSlop = ViewConfiguration.get(dialog.getContext())
        .getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    View dialogView = v.findViewById(android.R.id.content);
    // The content bounds are shifted by the window origin given at construction, so a window left
    // of 40 and a content left of 10 give an edge of 50. The event's x and y are compared directly
    // with this rectangle.
    int ll = left + dialogView.getLeft();
    int rr = ll + dialogView.getWidth();
    int tt = top + dialogView.getTop();
    int bb = tt + dialogView.getHeight();
    if (new RectF(ll, tt, rr, bb).contains(event.getX(), event.getY())) {
      // Returning false lets the touched view handle the event normally.
      return false;
    } else {
      // The copy is the one changed, so the original event stays unaltered.
      MotionEvent copy = MotionEvent.obtain(event);
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // report a release outside the dialog content as an outside touch
        copy.setAction(MotionEvent.ACTION_OUTSIDE);
      }  
      
      v.performClick();
      
      return dialog.onTouchEvent(copy);
    }
  }
}
