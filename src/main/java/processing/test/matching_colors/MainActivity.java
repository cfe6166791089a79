/*
 * Creates the sketch, puts it in a PFragment that replaces the activity's content view, and keeps
 * one InterstitialAd whose show() InterstitialAd_main calls.
 */
package processing.test.matching_colors;

import android.app.Activity;
import android.os.Bundle;

import ads.InterstitialAd;

import processing.android.PFragment;

/**
 * Hosts the sketch full screen.
 */
public class MainActivity extends Activity {

  matching_colors sketch;
  final InterstitialAd interstitial = new InterstitialAd();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sketch = new matching_colors(this);
    getFragmentManager().beginTransaction().replace(android.R.id.content, new PFragment(sketch)).commit();
  }

  public void InterstitialAd_main() {
    interstitial.show();
  }
}
