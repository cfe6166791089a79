/*
 * Launches MainActivity under Robolectric and plays the game as a user would: touches go to the
 * window's decor view as DOWN/UP events, and time passes by idling the main looper in 17 ms steps.
 * The helpers chain, launch() to rules() to play() to finish(), each leaving the sketch on the
 * screen the next one expects. Assertions read the sketch's public fields, the default
 * SharedPreferences and the music stream volume, and modesUntil() records each game_mode change so
 * a test can check the order of screens.
 */
package processing.test.matching_colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import processing.core.PImage;

/** Each job of the game, as a player gives it, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Before
  public void mediaIsKnown() {
    // Robolectric's MediaPlayer shadow needs media info for each data source the sketch loads;
    // each source gets a 200 ms duration and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
  }

  static matching_colors launch() {
    // setup() takes the activity through create, start and resume, so the PFragment's view exists
    // and the sketch has run its setup() before a test touches it.
    return Robolectric.buildActivity(MainActivity.class).setup().get().sketch;
  }

  /** A finger's tap, DOWN then UP, given to the activity's window. */
  static void tap(matching_colors sketch, float x, float y) {
    View window = sketch.getActivity().getWindow().getDecorView();
    long now = SystemClock.uptimeMillis();
    // Both events carry the same point and metaState 0; the decor view passes them down the view
    // tree to the fragment's view, which hands them to the sketch.
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  static void tapButton(matching_colors sketch, float fractionOfWidth) {
    // Taps a fraction of the way across the button spanning new_x to new_x + new_w, at its
    // vertical middle: 0.5 hits its centre, and 0.25 and 0.75 hit its left and right halves.
    tap(sketch, sketch.new_x + sketch.new_w * fractionOfWidth, sketch.new_y + sketch.new_h / 2);
  }

  static void tapSpeaker(matching_colors sketch) {
    // Recomputes where the sketch places the speaker: on a 480 by 800 screen, y = (800 - 480) / 2
    // - 60 = 100 and x = 480 - 2 * margin6() - 30.
    tap(sketch, sketch.width - 2 * sketch.margin6() - sketch.width / 16, (sketch.height - sketch.width) / 2 - sketch.width / 8);
  }

  static void frames(int count) {
    // Each step advances the looper clock by 17 ms and runs what falls due, which is the sketch's
    // frame callback reposted about every 16 ms, so a step runs about one frame.
    for (int k = 0; k < count; k++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
  }

  /** Runs frames until game_mode is the given one, and gives each game_mode seen on the way. */
  static List<Integer> modesUntil(matching_colors sketch, int mode) {
    List<Integer> seen = new ArrayList<>(List.of(sketch.game_mode));
    // Gives up after 1200 frames without failing; the caller's assertion on the returned list then
    // shows where the modes stopped.
    for (int k = 0; k < 1200 && sketch.game_mode != mode; k++) {
      frames(1);
      if (sketch.game_mode != seen.get(seen.size() - 1)) seen.add(sketch.game_mode);
    }
    return seen;
  }

  static matching_colors rules() {
    matching_colors sketch = launch();
    tapButton(sketch, 0.5f);
    modesUntil(sketch, 912);
    return sketch;
  }

  /** Picks a board on the rules screen and plays its preview until the tiles close. */
  static matching_colors play(float fractionOfWidth) {
    matching_colors sketch = rules();
    tapButton(sketch, fractionOfWidth);
    assertEquals(List.of(9123, 10, 1), modesUntil(sketch, 1));
    for (int k = 0; k < 600 && sketch.counting != 0; k++) frames(1);
    return sketch;
  }

  static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  static AudioManager audio() {
    return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
  }

  @Test
  public void launchShowsTheStartScreenMutedWithEveryImageAndSound() {
    matching_colors sketch = launch();
    assertEquals(999, sketch.game_mode);
    assertTrue(sketch.muted);
    // A width above zero shows the asset decoded; a missing asset makes loadImage return null, and
    // the loop then throws.
    for (PImage image : sketch.img_tiles) assertTrue(image.width > 0);
    for (PImage image : Arrays.asList(sketch.img_q, sketch.img_restart, sketch.img_4, sketch.img_bg, sketch.img_6,
        sketch.bunny, sketch.son, sketch.soff, sketch.img_start)) assertTrue(image.width > 0);
    for (Object sound : Arrays.asList(sketch.sound_y, sketch.sound_n, sketch.sound_fash_lung, sketch.sound_on,
        sketch.sound_scurt, sketch.sound_fire)) assertNotNull(sound);
  }

  @Test
  @Config(qualifiers = "ro")
  public void aSavedVolumeStartsUnmutedAtThatVolumeInTheDevicesLanguage() {
    // Written before launch so the sketch finds it while starting; the ro qualifier sets the
    // device locale that the sketch reads into lg.
    prefs().edit().putInt("vol", 6).commit();
    matching_colors sketch = launch();
    assertFalse(sketch.muted);
    assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals("ro", sketch.lg);
  }

  @Test
  public void theSpeakerFlipsMutedAndUnmutingAtVolumeZeroRaisesItToHalf() {
    matching_colors sketch = launch();
    tapSpeaker(sketch);
    assertFalse(sketch.muted);
    assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    assertTrue(sketch.sound_on.isPlaying());
    tapSpeaker(sketch);
    assertTrue(sketch.muted);
  }

  @Test
  public void startFadesOutToTheRules() {
    matching_colors sketch = launch();
    tapButton(sketch, 0.5f);
    assertEquals(List.of(0, 9120, 912), modesUntil(sketch, 912));
    frames(30);
    assertEquals(912, sketch.game_mode);
  }

  @Test
  public void aTapOnNoControlChangesNothing() {
    matching_colors sketch = launch();
    tap(sketch, sketch.width / 2, sketch.height / 2);
    frames(30);
    assertEquals(999, sketch.game_mode);
    assertTrue(sketch.muted);
  }

  static void assertDealtInPlay(matching_colors sketch, int tiles) {
    assertEquals(1, sketch.game_mode);
    // table_size is the side of the square board, so a side of 4 gives the 16 tiles of the left
    // button's board.
    assertEquals(tiles, sketch.table_size * sketch.table_size);
    Map<Integer, Integer> copies = new HashMap<>();
    for (int k = 0; k < tiles; k++) {
      assertEquals(1, sketch.rectangles[k].display);
      assertFalse(sketch.rectangles[k].selected);
      copies.merge(sketch.rectangles[k].order, 1, Integer::sum);
    }
    // Each image must sit on exactly two tiles: 16 tiles give 8 distinct orders, each counted
    // twice.
    assertEquals(tiles / 2, copies.size());
    for (int count : copies.values()) assertEquals(2, count);
    assertEquals(0, sketch.counting);
  }

  @Test
  public void theLeftHalfDealsA4x4AndTheRightHalfA6x6BoardInPlay() {
    assertDealtInPlay(play(0.25f), 16);
    assertDealtInPlay(play(0.75f), 36);
  }

  static void tapTile(matching_colors sketch, int k) {
    matching_colors.Rectangle tile = sketch.rectangles[k];
    tap(sketch, tile.x + tile.w / 2, tile.y + tile.h / 2);
  }

  /** The first face-down tile, other than those given, whose image is (or is not) that of tile of (-1: none). */
  static int tile(matching_colors sketch, int of, boolean sameImage, int... not) {
    // The scan has no upper bound, so a caller must ask only for a tile that exists; a display
    // other than 1 counts the tile as taken.
    for (int k = 0; ; k++) {
      boolean taken = k == of || sketch.rectangles[k].display != 1;
      for (int n : not) taken |= k == n;
      // With of = -1 the image test is false, so sameImage false returns the first free tile and
      // sameImage true never matches.
      if (!taken && (of >= 0 && sketch.rectangles[k].order == sketch.rectangles[of].order) == sameImage) return k;
    }
  }

  @Test
  public void aPairVanishesAMismatchTurnsBackAndAThirdTapSettlesAtOnce() {
    matching_colors sketch = play(0.25f);
    tapTile(sketch, 0);
    tapTile(sketch, tile(sketch, 0, true));
    frames(20);
    assertEquals(1, sketch.pairs);
    assertEquals(-1, sketch.rectangles[0].display);

    // Tile 0 and its twin have vanished, so first is any face-down tile, and second is one whose
    // image differs from first's.
    int first = tile(sketch, 0, false), second = tile(sketch, first, false);
    tapTile(sketch, first);
    tapTile(sketch, second);
    frames(80);
    assertEquals(1, sketch.pairs);
    assertEquals(1, sketch.rectangles[first].display);
    assertFalse(sketch.rectangles[first].selected);
    assertFalse(sketch.rectangles[second].selected);

    // third is kept off first's twin so that the third tap cannot make a match.
    int pairB = tile(sketch, first, true), third = tile(sketch, first, false, pairB);
    tapTile(sketch, first);
    tapTile(sketch, pairB);
    // No frames pass between these taps: the third tap alone must settle the pending pair and
    // leave third as the single selection.
    tapTile(sketch, third);
    assertEquals(2, sketch.pairs);
    assertEquals(-1, sketch.rectangles[first].display);
    assertEquals(-1, sketch.rectangles[pairB].display);
    assertEquals(1, sketch.number_selected);
    assertEquals(third, sketch.first_selected);
  }

  /** Matches every pair but the last, waiting the given frames, then the last; runs to the score screen. */
  static List<Integer> finish(matching_colors sketch, int framesBeforeLast) {
    int tiles = sketch.table_size * sketch.table_size;
    // Stops one pair short of the board: on a 4x4 board it matches 7 pairs here and the 8th below,
    // after the wait.
    for (int pair = 0; pair < tiles / 2 - 1; pair++) {
      int first = tile(sketch, -1, false);
      tapTile(sketch, first);
      tapTile(sketch, tile(sketch, first, true));
      // 20 frames let each matched pair vanish before the next search, because tile() skips only
      // tiles whose display is not 1.
      frames(20);
    }
    frames(framesBeforeLast);
    int first = tile(sketch, -1, false);
    tapTile(sketch, first);
    tapTile(sketch, tile(sketch, first, true));
    return modesUntil(sketch, 2);
  }

  @Test
  public void theLastPairEndsTheGameAndAFirstTimeIsSavedAsTheBest() {
    matching_colors sketch = play(0.25f);
    // Set before the game ends so that the saved vol entry can be checked against it.
    audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
    assertEquals(List.of(-18, -19, 19, 2), finish(sketch, 0));
    assertEquals(sketch.final_time, sketch.scor);
    assertEquals(sketch.scor, prefs().getInt("score4t", -1));
    assertTrue(sketch.new_hi);
    assertEquals(9, prefs().getInt("vol", 0));
  }

  @Test
  public void aWorseTimeLeavesTheBestAlone() {
    prefs().edit().putInt("score4t", 1).commit();
    matching_colors sketch = play(0.25f);
    assertEquals(1, sketch.hiscore);
    // The 150-frame wait, about 2.5 s, makes the time larger than the stored 1.
    finish(sketch, 150);
    assertTrue(sketch.scor > 1);
    assertFalse(sketch.new_hi);
    assertEquals(1, prefs().getInt("score4t", -1));
  }

  @Test
  public void theScoreScreenButtonShowsAnAdAndReturnsToTheRules() {
    matching_colors sketch = play(0.25f);
    finish(sketch, 0);
    MainActivity activity = (MainActivity) sketch.getActivity();
    tapButton(sketch, 0.5f);
    // shown counts calls to show(), so this single tap must ask for exactly one ad.
    assertEquals(1, activity.interstitial.shown);
    assertEquals(List.of(29, 9120, 912), modesUntil(sketch, 912));
  }

  @Test
  public void newGameReturnsToTheRulesAndEveryFourthShowsAnAd() {
    matching_colors sketch = rules();
    MainActivity activity = (MainActivity) sketch.getActivity();
    for (int restart = 1; restart <= 4; restart++) {
      assertEquals(0, activity.interstitial.shown);
      tapButton(sketch, 0.25f);
      modesUntil(sketch, 1);
      tapButton(sketch, 0.5f);
      // The middle button on the play screen leads back to the rules through the mode sequence
      // checked here.
      assertEquals(List.of(3, 9120, 912), modesUntil(sketch, 912));
    }
    assertEquals(1, activity.interstitial.shown);
  }
}
