/*
 * Stand-in for the interstitial ad service, which is not rebuilt: it fetches and shows nothing, and
 * counts the interstitials that were asked for.
 */
package ads;

public class InterstitialAd {
  public int shown;

  public void show() {
    shown++;
  }
}
