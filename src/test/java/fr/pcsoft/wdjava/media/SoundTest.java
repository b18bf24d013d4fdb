/*
 * Exercises the sound player and recorder through AudioRecorder.control, whose mode picks the
 * action: 1 plays, 2 records, 3 stops, and the teardown uses 4. Every media source reports a
 * length of 500 ms, so playback ends once the looper clock passes that. The test file exists in
 * the files directory with three bytes. Player and recorder are read from their singletons'
 * private fields, which hold null once released. The last test closes the activity and expects the
 * player, the recorder and the camera all released.
 */
package fr.pcsoft.wdjava.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;

import fr.pcsoft.wdjava.ui.activite.WDActivite;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
  private ActivityController<WDActivite> app;
  private File sound;

  @Before
  public void startApp() throws Exception {
    app = Robolectric.buildActivity(WDActivite.class).setup();
    // Every source reports a 500 ms duration and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    sound = new File(app.get().getFilesDir(), "son.mp3");
    Files.write(sound.toPath(), new byte[] { 1, 2, 3 });
  }

  @After
  public void stopAll() throws Exception {
    control(4, "");
  }

  private static void control(int mode, String file) throws Exception {
    // Every control call runs through CodeThread, so the main looper keeps being idled while it
    // runs.
    CodeThread.run(() -> { AudioRecorder.control(mode, file); return null; });
  }

  private static MediaPlayer player() throws Exception {
    return CodeThread.field(AudioPlayer.getInstance(), "mediaPlayer");
  }

  private static MediaRecorder recorder() throws Exception {
    return CodeThread.field(AudioRecorder.getInstance(), "recorder");
  }

  @Test
  public void playsAFileWhileTheCodeGoesOnAndReleasesThePlayerAtItsEnd() throws Exception {
    control(1, "son.mp3");
    assertTrue(AudioPlayer.isPlaying());
    assertFalse(player().isLooping());

    // The looper clock advances while idling, so the 500 ms sound ends and the player is released
    // and cleared.
    CodeThread.idleUntil(() -> !AudioPlayer.isPlaying());
    assertNull(player());
  }

  @Test
  public void waitsForTheEndOfTheSound() throws Exception {
    long start = SystemClock.uptimeMillis();
    // With true as the second argument, play returns only when the sound is over, so at least 500
    // ms of looper time must have passed.
    CodeThread.run(() -> { AudioPlayer.getInstance().play(sound.getPath(), true, false); return null; });
    assertTrue(SystemClock.uptimeMillis() - start >= 500);
    assertNull(player());
  }

  @Test
  public void loopsUntilStopped() throws Exception {
    // The third argument loops the sound, so after 1000 ms, twice its length, it must still be
    // playing.
    CodeThread.run(() -> { AudioPlayer.getInstance().play("son.mp3", false, true); return null; });
    assertTrue(player().isLooping());
    long end = SystemClock.uptimeMillis() + 1000;
    CodeThread.idleUntil(() -> SystemClock.uptimeMillis() > end);
    assertTrue(AudioPlayer.isPlaying());

    control(3, "");
    assertFalse(AudioPlayer.isPlaying());
  }

  @Test
  public void playsTheAppsRawResourceNamedLikeTheFile() throws Exception {
    // The raw resource used is the file name in lower case, without folder or extension:
    // sons/Bip.wav plays the resource bip.
    int bip = app.get().getResources().getIdentifier("bip", "raw", app.get().getPackageName());
    assertTrue(bip != 0);
    control(1, "sons/Bip.wav");
    assertEquals(bip, shadowOf(player()).getSourceResId());
    assertTrue(AudioPlayer.isPlaying());
  }

  @Test
  public void playsAUrl() throws Exception {
    // A URL is handed to the player as a URI data source, not read as a file.
    control(1, "https://sons.example/musique.mp3");
    assertEquals(DataSource.toDataSource(app.get(), Uri.parse("https://sons.example/musique.mp3"), null), shadowOf(player()).getDataSource());
    assertTrue(AudioPlayer.isPlaying());
  }

  @Test
  public void refusesAMissingFileAndAnUnknownMode() throws Exception {
    // Mode 1 with a file that does not exist and the unknown mode 5 must both throw
    // CameraException.
    for (int mode : new int[] { 1, 5 }) {
      try {
        control(mode, "absent.mp3");
        fail("mode " + mode);
      } catch (CameraException e) {
        // expected
      }
    }
  }

  @Test
  public void recordsIntoTheFileUntilStopped() throws Exception {
    // The relative path is resolved under the files directory and recorded as 3GPP.
    control(2, "sons/memo.3gp");
    ShadowMediaRecorder shadow = shadowOf(recorder());
    assertEquals(new File(app.get().getFilesDir(), "sons/memo.3gp").getPath(), shadow.getOutputPath());
    assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

    control(3, "sons/memo.3gp");
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    assertNull(recorder());
  }

  @Test
  public void stopsRecordingAtItsLimitsOrOnAnErrorOnly() throws Exception {
    // The recorder must stop at its maximum duration, at its maximum file size and on an error;
    // the 0 entry marks the error case.
    int[] stops = { MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0 };
    for (int what : stops) {
      control(2, "memo.3gp");
      MediaRecorder recorder = recorder();
      // An unknown info notice comes first and must leave the recorder running.
      shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, 0);
      assertNotNull(recorder());
      if (what != 0) {
        shadowOf(recorder).getInfoListener().onInfo(recorder, what, 0);
      } else {
        shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
      }
      assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
      assertNull(recorder());
    }
  }

  @Test
  public void closingTheAppStopsTheRecorderAndReleasesThePlayerAndTheCamera() throws Exception {
    // A default camera info gives the controller a camera to open.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    CodeThread.run(() -> { CameraController.getInstance().ensureCameraOpen(); return null; });
    control(1, "son.mp3");
    control(2, "memo.3gp");
    MediaRecorder recorder = recorder();

    // Pausing, stopping, finishing and destroying the activity must release the player, the
    // recorder and the camera together.
    app.pause().stop();
    app.get().finish();
    app.destroy();
    assertNull(player());
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    assertNull(CameraController.getInstance().getCamera());
  }
}
