/*
 * Stand-in for Processing for Android's PFragment, which no registry serves: hosts a sketch in an
 * activity. Its view fills the fragment and hands the touches to the sketch; the sketch runs while
 * the view exists.
 */
package processing.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import processing.core.PApplet;

public class PFragment extends Fragment {
  private final PApplet sketch;

  public PFragment(PApplet sketch) {
    this.sketch = sketch;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    sketch.start(getActivity());
    return new View(getActivity()) {
      @Override
      public boolean onTouchEvent(MotionEvent event) {
        return sketch.surfaceTouchEvent(event);
      }
    };
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    sketch.stop();
  }
}
