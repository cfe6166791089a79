package processing.test.matching_colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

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
}
