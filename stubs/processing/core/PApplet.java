/*
 * Stand-in for Processing for Android's core PApplet, which no registry serves. It runs a sketch:
 * setup() once, then draw() once a frame at Processing's default 60 frames a second of wall-clock
 * time, with width and height of the screen, frameCount, getActivity(), loadImage() from the app's
 * assets, touch events, and the colour and math helpers. The drawing calls are a renderer's, which
 * is not rebuilt here: they draw nothing.
 */
package processing.core;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class PApplet {
  public static final int RGB = 1, HSB = 3, CENTER = 3;
  public static final float TWO_PI = (float) (2 * Math.PI);
  static final long FRAME_NANOS = 1000000000L / 60;

  public int width, height, frameCount;
  private Activity activity;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Random random = new Random();
  private long nextFrame;

  /** Waits out the rest of the frame in wall-clock time, so that frames keep 60 a second. */
  private final Runnable frame = new Runnable() {
    public void run() {
      long wait = nextFrame - System.nanoTime();
      if (wait > 0) {
        try {
          Thread.sleep(wait / 1000000, (int) (wait % 1000000));
        } catch (InterruptedException e) {
          return;
        }
      }
      nextFrame = System.nanoTime() + FRAME_NANOS;
      frameCount++;
      draw();
      handler.postDelayed(this, FRAME_NANOS / 1000000);
    }
  };

  public void setup() {}

  public void draw() {}

  /** Runs the sketch full screen in the activity: setup() now, the frames from the looper. */
  public void start(Activity activity) {
    this.activity = activity;
    width = activity.getResources().getDisplayMetrics().widthPixels;
    height = activity.getResources().getDisplayMetrics().heightPixels;
    setup();
    nextFrame = System.nanoTime();
    handler.post(frame);
  }

  public void stop() {
    handler.removeCallbacks(frame);
  }

  public Activity getActivity() {
    return activity;
  }

  public boolean surfaceTouchEvent(MotionEvent event) {
    return true;
  }

  public PImage loadImage(String filename) {
    try (InputStream in = activity.getAssets().open(filename)) {
      return new PImage(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      return null;
    }
  }

  public final int color(int r, int g, int b) {
    return 0xFF000000 | r << 16 | g << 8 | b;
  }

  public int lerpColor(int c1, int c2, float amt) {
    int c = 0;
    for (int shift = 0; shift < 32; shift += 8) {
      int from = c1 >>> shift & 0xFF, to = c2 >>> shift & 0xFF;
      c |= Math.round(from + (to - from) * amt) << shift;
    }
    return c;
  }

  public static float map(float value, float start1, float stop1, float start2, float stop2) {
    return start2 + (stop2 - start2) * (value - start1) / (stop1 - start1);
  }

  public float random(float high) {
    return random(0, high);
  }

  public float random(float low, float high) {
    return low + random.nextFloat() * (high - low);
  }

  public static float sin(float angle) {
    return (float) Math.sin(angle);
  }

  public static float cos(float angle) {
    return (float) Math.cos(angle);
  }

  public void image(PImage img, float x, float y, float w, float h) {}

  public void text(String str, float x, float y) {}

  public void textAlign(int... align) {}

  public void textSize(float size) {}

  public void colorMode(int mode, float... max) {}

  public void fill(float... color) {}

  public void noFill() {}

  public void stroke(float... color) {}

  public void noStroke() {}

  public void strokeWeight(float weight) {}

  public void tint(float... color) {}

  public void noTint() {}

  public void rect(float x, float y, float w, float h) {}

  public void line(float x1, float y1, float x2, float y2) {}

  public void point(float x, float y) {}

  public void pushMatrix() {}

  public void popMatrix() {}

  public void translate(float x, float y) {}
}
