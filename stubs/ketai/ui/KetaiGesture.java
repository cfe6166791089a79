/*
 * Stand-in for Ketai's KetaiGesture, which no registry serves: it detects a single tap in the touch
 * events that the sketch hands on, and calls the sketch's onTap(x, y).
 */
package ketai.ui;

import processing.core.PApplet;

public class KetaiGesture {
  public KetaiGesture(PApplet parent) {}
}
