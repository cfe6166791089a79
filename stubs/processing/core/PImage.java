/*
 * Stand-in for Processing for Android's PImage, which no registry serves: an image read from the
 * app's assets, with its size.
 */
package processing.core;

import android.graphics.Bitmap;

public class PImage {
  public int width, height;

  public PImage(Bitmap bitmap) {
    width = bitmap.getWidth();
    height = bitmap.getHeight();
  }
}
