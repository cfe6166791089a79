/*
 * Stand-in for Ketai's KetaiGesture, which no registry serves: it detects a single tap in the touch
 * events that the sketch hands on, and calls the sketch's onTap(x, y).
 */
package ketai.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import processing.core.PApplet;

public class KetaiGesture {
  private final GestureDetector detector;

  public KetaiGesture(final PApplet parent) {
    detector = new GestureDetector(parent.getActivity(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent event) {
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent event) {
        try {
          Method onTap = parent.getClass().getMethod("onTap", float.class, float.class);
          onTap.invoke(parent, event.getX(), event.getY());
        } catch (NoSuchMethodException e) {
          return false;
        } catch (ReflectiveOperationException e) {
          throw new RuntimeException(e);
        }
        return true;
      }
    });
    // Every tap is a tap: none waits to be part of a double tap.
    detector.setOnDoubleTapListener(null);
  }

  public boolean surfaceTouchEvent(MotionEvent event) {
    return detector.onTouchEvent(event);
  }
}
