/*
 * A TextView that always reports itself as focused and drops focus losses for both the view and
 * its window, so focus-driven behaviour such as a marquee keeps running. onDraw also reads the
 * superclass's private marquee state through reflection, only to log it.
 */
package com.mirotia.Helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.generic.Globals;

import java.lang.reflect.Field;

public class FocusedTextView extends TextView {

  public FocusedTextView(Context context) {
    super(context);
  }
  
  public FocusedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * TextView checks isFocused() when deciding whether to run its marquee, so returning true keeps
   * the text scrolling without real input focus.
   */
  @Override
  public boolean isFocused() {
    return true;
  }

  @Override  
  protected void onFocusChanged(boolean focused, int direction, Rect prev) {  
    // only pass focus gains on, so the view keeps behaving as focused
    // (e.g. keeps scrolling) when focus is lost
    if (focused)  
    super.onFocusChanged(focused, direction, prev);  
  }  

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      // Window focus losses are dropped here just as view focus losses are dropped in
      // onFocusChanged.
      if (hasFocus)
          super.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // Reflection failures are caught and only logged, so a platform without these private fields
      // still draws normally after super.onDraw.
      try
      {
      // inspect the marquee state of the TextView through reflection
      Field marqueeField = this.getClass().getSuperclass().getDeclaredField("mMarquee");
      marqueeField.setAccessible(true);
      Object marquee = marqueeField.get(this);
      if (marquee != null)
      {
      Field status = marquee.getClass().getDeclaredField("mStatus");
      status.setAccessible(true);
      // mStatus is compared through its string form, so a status of 0 is logged whatever its
      // numeric type.
      if (String.valueOf(status.get(marquee)).equalsIgnoreCase("0"))
      {
        Globals.logIt("LIFE CYCLE", "STATUS IS " + status.get(marquee));
      }
      }
      } catch (NoSuchFieldException e)
      {
        Globals.logIt("LIFE CYCLE", "NSF " + e.getMessage());
      } catch (Exception e)
      {      
        Globals.logIt("LIFE CYCLE", "DRAE EXC" + e.getMessage());
      e.printStackTrace();
      } 
  }
  
}
