package processing.test.matching_colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import static org.robolectric.Shadows.shadowOf;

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
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
  }

  static matching_colors launch() {
    return Robolectric.buildActivity(MainActivity.class).setup().get().sketch;
  }

  /** A finger's tap, DOWN then UP, given to the activity's window. */
  static void tap(matching_colors sketch, float x, float y) {
    View window = sketch.getActivity().getWindow().getDecorView();
    long now = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  static void tapButton(matching_colors sketch, float fractionOfWidth) {
    tap(sketch, sketch.new_x + sketch.new_w * fractionOfWidth, sketch.new_y + sketch.new_h / 2);
  }

  static void tapSpeaker(matching_colors sketch) {
    tap(sketch, sketch.width - 2 * sketch.margin6() - sketch.width / 16, (sketch.height - sketch.width) / 2 - sketch.width / 8);
  }

  static void frames(int count) {
    for (int k = 0; k < count; k++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
  }

  /** Runs frames until game_mode is the given one, and gives each game_mode seen on the way. */
  static List<Integer> modesUntil(matching_colors sketch, int mode) {
    List<Integer> seen = new ArrayList<>(List.of(sketch.game_mode));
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
    for (PImage image : sketch.oo) assertTrue(image.width > 0);
    for (PImage image : Arrays.asList(sketch.img_q, sketch.img_restart, sketch.img_4, sketch.img_bg, sketch.img_6,
        sketch.bunny, sketch.son, sketch.soff, sketch.img_start)) assertTrue(image.width > 0);
    for (Object sound : Arrays.asList(sketch.sound_y, sketch.sound_n, sketch.sound_fash_lung, sketch.sound_on,
        sketch.sound_scurt, sketch.sound_fire)) assertNotNull(sound);
  }

  @Test
  @Config(qualifiers = "ro")
  public void aSavedVolumeStartsUnmutedAtThatVolumeInTheDevicesLanguage() {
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
    assertEquals(tiles, sketch.table_size * sketch.table_size);
    Map<Integer, Integer> copies = new HashMap<>();
    for (int k = 0; k < tiles; k++) {
      assertEquals(1, sketch.rectangles[k].display);
      assertFalse(sketch.rectangles[k].selected);
      copies.merge(sketch.rectangles[k].order, 1, Integer::sum);
    }
    assertEquals(tiles / 2, copies.size());
    for (int count : copies.values()) assertEquals(2, count);
    assertEquals(0, sketch.counting);
  }

  @Test
  public void theLeftHalfDealsA4x4AndTheRightHalfA6x6BoardInPlay() {
    assertDealtInPlay(play(0.25f), 16);
    assertDealtInPlay(play(0.75f), 36);
  }
}
