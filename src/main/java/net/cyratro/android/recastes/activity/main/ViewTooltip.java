/*
 * Registers itself as both the click and the long-click listener of a view. A long press shows the
 * message as a short toast near the view, and subclasses supply the plain click.
 */
package net.cyratro.android.recastes.activity.main;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public abstract class ViewTooltip implements View.OnClickListener, View.OnLongClickListener
{
  public ViewTooltip(View v, String message)
  {
    anchorView = v;
    text = message;
    anchorView.setOnClickListener(this);
    anchorView.setOnLongClickListener(this);
  }

  @Override
  public boolean onLongClick(View v)
  {
    int[] screenPos = new int[2];
    Rect displayFrame = new Rect();
    anchorView.getLocationOnScreen(screenPos);
    anchorView.getWindowVisibleDisplayFrame(displayFrame);

    final Context context = anchorView.getContext();
    final int width = anchorView.getWidth();
    final int height = anchorView.getHeight();
    final int anchorCenter = screenPos[1] + height / 2;
    final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        
    final Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    // Compares the view's vertical center on screen with the visible frame's height. Example:
    // screen width 1080, view at x 900 with width 100 gives an x offset of 1080-900-50=130, so the
    // toast's right edge lines up with the view's center, height pixels from the top.
    if (anchorCenter < displayFrame.height())
    {
      // Show along the top; follow action buttons
      cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT,
              screenWidth - screenPos[0] - width / 2, height);
    } else
    {
      // Show along the bottom center
      cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
              0, height);
    }
    cheatSheet.show();
    // Returning true consumes the long press, so the plain click does not also fire.
    return true;
  }

  private View anchorView;
  private String text;
}
