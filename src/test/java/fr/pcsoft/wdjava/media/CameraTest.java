/*
 * Drives the camera controller under Robolectric with two shadow cameras: a back one at 90 degrees
 * as id 0 and a front one at 270 degrees as id 1. Before each test a fresh activity is built and
 * the controller's index and parameters are reset. After each test the listener is dropped and the
 * camera released, so no open camera carries into the next test. The tests check preview, camera
 * switching, per-setting reads and writes, photo rotation, size sorting, video recording and photo
 * capture through shadow state, and calls that need the main looper run through CodeThread.
 */
package fr.pcsoft.wdjava.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import fr.pcsoft.wdjava.core.types.WDChaine;
import fr.pcsoft.wdjava.core.types.WDEntier;
import fr.pcsoft.wdjava.ui.activite.WDActivite;
import fr.pcsoft.wdjava.ui.utils.Dimensions;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
  private WDActivite activity;
  private CameraController controller;
  /**
   * Keeps the listener's calls in order, so a test can check which notifications came and how
   * many.
   */
  private final List<String> events = new ArrayList<String>();
  private final CameraStateListener listener = new CameraStateListener() {
    @Override
    public void onCameraChanged() {
      events.add("changed");
    }

    @Override
    public void onPreviewStopped() {
      events.add("stopped");
    }
  };

  @Before
  public void startApp() {
    activity = Robolectric.buildActivity(WDActivite.class).setup().get();
    ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
    ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
    controller = CameraController.getInstance();
    // Cleared to -1 before resetParameters so an index left by an earlier test cannot choose the
    // camera; the first test shows that id 0 is then opened.
    controller.cameraIndex = -1;
    controller.resetParameters();
  }

  @After
  public void releaseCamera() {
    controller.removePreviewCallback(listener);
    controller.releaseCamera();
  }

  private static Camera.CameraInfo info(int facing, int orientation) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = facing;
    info.orientation = orientation;
    return info;
  }

  /**
   * A proxy SurfaceHolder that only answers getSurfaceFrame, with a frame of the given size; every
   * other method returns null.
   */
  private static SurfaceHolder holder(int width, int height) {
    return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
        (proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, width, height) : null);
  }

  private static String size(Dimensions size) {
    return size.width() + "x" + size.height();
  }

  @Test
  public void previewsOnTheBackCameraAndTellsItsListenersWhenStopped() throws Exception {
    controller.addPreviewCallback(listener);
    controller.startPreview(holder(300, 200));

    Camera camera = controller.getCamera();
    assertTrue(shadowOf(camera).isPreviewing());
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertEquals("300x200", size(controller.getPreviewSize()));
    assertEquals(android.graphics.ImageFormat.JPEG, camera.getParameters().getPictureFormat());
    // The display orientation follows the back camera's sensor orientation of 90 set in startApp.
    assertEquals(90, shadowOf(camera).getDisplayOrientation());

    controller.stopPreview();
    assertFalse(shadowOf(camera).isPreviewing());
    // The second stopPreview comes after the listener is removed, so a single "stopped" shows that
    // only registered listeners hear of it.
    controller.removePreviewCallback(listener);
    controller.stopPreview();
    assertEquals(Arrays.asList("stopped"), events);
  }

  @Test
  public void choosesTheClosestSupportedPreviewSizeForPortraitAndLandscapeSurfaces() throws Exception {
    controller.ensureCameraOpen();
    // The key that the test fills with a size list is taken from entry 4 of the controller's own
    // table, and it is set again in each case.
    String sizesKey = ((String[]) CodeThread.field(CameraController.class, "messageTable"))[4];
    // Each case is a surface width, a surface height and the expected preview size. 600x400 and
    // its portrait turn 400x600 both get 640x480, and 480x640 matches 640x480 once turned.
    // 1300x700 gets 1280x720 rather than 640x480, and the junk entry must be skipped without an
    // error.
    String[][] cases = { { "600", "400", "640x480" }, { "400", "600", "640x480" }, { "480", "640", "640x480" }, { "1300", "700", "1280x720" } };
    for (String[] c : cases) {
      controller.getCameraParameters().set(sizesKey, "320x240,640x480,1280x720,junk");
      controller.startPreview(holder(Integer.parseInt(c[0]), Integer.parseInt(c[1])));
      assertEquals(c[0] + "x" + c[1], c[2], size(controller.getPreviewSize()));
    }
  }

  @Test
  public void changesTheCameraByNumberOrByFacing() throws Exception {
    controller.addPreviewCallback(listener);
    controller.ensureCameraOpen();
    Camera back = controller.getCamera();

    // Camera numbers given to setParameter count from 1, so 2 opens id 1, the front camera, and
    // reading the setting back gives 2 again.
    controller.setParameter(CameraController.cameraIndexKey, new WDEntier(2));
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(back).isReleased());
    assertEquals(2, controller.getCameraParameter(CameraController.cameraIndexKey).getInt());

    // By facing value the back camera is opened again as id 0, as a new Camera object because the
    // old one was released.
    controller.setParameter(CameraController.cameraIndexKey, new WDChaine(CameraController.backCameraValue));
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertNotSame(back, controller.getCamera());
    // Each switch tells the listener of the stopped preview first, then of the change.
    assertEquals(Arrays.asList("stopped", "changed", "stopped", "changed"), events);

    try {
      // Only two cameras exist, so number 3 is refused and the index stays at 0, the back camera
      // selected just before.
      controller.setParameter(CameraController.cameraIndexKey, new WDEntier(3));
      fail();
    } catch (CameraException e) {
      assertEquals(0, controller.cameraIndex);
    }
  }

  @Test
  public void listsTheCamerasWithTheirFacing() throws Exception {
    // The expected text is built from CameraController2's own string table, so the test does not
    // depend on its wording. It holds camera 1 (the back one) with entry 1, then entry 3, then
    // camera 2 (the front one) with entry 0.
    String[] texts = CodeThread.field(CameraController2.class, "strings");
    assertEquals("1\t" + texts[1] + texts[3] + "2\t" + texts[0], controller.getParameterAsString(texts[5]));
  }

  @Test
  public void readsAndSetsTheCamerasOwnSettings() throws Exception {
    controller.ensureCameraOpen();
    Camera.Parameters parameters = controller.getCameraParameters();
    parameters.set("effect", "none");
    // A setting's allowed values sit under its name plus the controller's suffix, and asking for
    // the setting as a string returns that list, not the current value.
    parameters.set("effect" + CodeThread.field(CameraController.class, "supportedValuesSuffix"), "none,mono,sepia");

    assertEquals("none,mono,sepia", controller.getParameterAsString("effect"));
    // The value is matched against the allowed list without regard to case and stored as listed,
    // so Mono becomes mono in both the controller's copy and the camera.
    assertTrue(controller.setParameter("effect", new WDChaine("Mono")));
    assertEquals("mono", controller.getCameraParameter("effect").getString());
    assertEquals("mono", controller.getCamera().getParameters().get("effect"));

    // A value outside the allowed list and a setting the camera lacks must both be refused, and
    // neither may change the effect already set.
    Object[][] refused = { { "effect", "negative" }, { "absent", "1" } };
    for (Object[] r : refused) {
      try {
        controller.setParameter((String) r[0], new WDChaine((String) r[1]));
        fail((String) r[0]);
      } catch (CameraException e) {
        assertEquals("mono", controller.getCameraParameter("effect").getString());
      }
    }
    try {
      controller.getCameraParameter("absent");
      fail();
    } catch (CameraException e) {
      // an unknown setting
    }
  }

  @Test
  public void turnsThePhotoWithTheDeviceAndTheCameraFacing() throws Exception {
    // Each case is a camera index, a device orientation and the expected rotation. With -1 the
    // sensor's own orientation comes back: 90 for the back camera, 270 for the front. With 170 the
    // results match a turn of 180, added for the back camera (90 + 180 = 270) and taken away for
    // the front one (270 - 180 = 90).
    int[][] cases = { { 0, -1, 90 }, { 0, 170, 270 }, { 1, -1, 270 }, { 1, 170, 90 } };
    for (int[] c : cases) {
      controller.cameraIndex = c[0];
      controller.deviceOrientation = c[1];
      assertEquals(c[2], controller.getRotationForOrientation());
    }
  }

  @Test
  public void sortsPictureSizesByArea() {
    // Each entry is a width and a height split by a tab. The entry without a tab sorts first, and
    // the others sort by area: 76800, 307200, then 1228800.
    String[] sizes = { "1280\t960", "320\t240", "bad", "640\t480" };
    Arrays.sort(sizes, new TabPairComparator(controller));
    assertArrayEquals(new String[] { "bad", "320\t240", "640\t480", "1280\t960" }, sizes);
  }

  @Test
  public void recordsAVideoUntilStoppedThenPreviewsAgain() throws Exception {
    SurfaceHolder holder = holder(640, 480);
    controller.startPreview(holder);
    Camera camera = controller.getCamera();
    // Run through CodeThread so that the main looper keeps being idled while the recording starts.
    CodeThread.run(() -> { controller.startVideoRecording(holder, "videos/v.mp4", 10, 24, false); return null; });

    assertTrue(controller.isRecording());
    MediaRecorder recorder = CodeThread.field(controller, "mediaRecorder");
    ShadowMediaRecorder shadow = shadowOf(recorder);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
    assertEquals(camera, shadow.getCamera());
    // The camera is unlocked and handed to the recorder, which must hold that same camera.
    assertFalse(shadowOf(camera).isLocked());
    assertEquals(MediaRecorder.VideoSource.CAMERA, shadow.getVideoSource());
    assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
    assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
    assertEquals(MediaRecorder.VideoEncoder.H264, shadow.getVideoEncoder());
    assertEquals(MediaRecorder.AudioEncoder.AAC, shadow.getAudioEncoder());
    assertEquals(24, shadow.getVideoFrameRate());
    // The duration of 10 reaches the recorder as 10000 milliseconds, and the relative path is
    // resolved under the activity's files directory.
    assertEquals(10000, shadow.getMaxDuration());
    assertEquals(new File(activity.getFilesDir(), "videos/v.mp4").getPath(), shadow.getOutputPath());

    // Stopping releases the recorder and restarts the preview on the same holder.
    CodeThread.run(() -> { controller.stopRecorder(null, holder); return null; });
    assertFalse(controller.isRecording());
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    assertTrue(shadowOf(camera).isPreviewing());
  }

  @Test
  public void stopsTheVideoAtItsTimeLimitOrOnAnError() throws Exception {
    SurfaceHolder holder = holder(640, 480);
    // The same checks run once for the time-limit notice and once for a recorder error.
    for (boolean error : new boolean[] { false, true }) {
      controller.startPreview(holder);
      controller.startVideoRecording(holder, "v.mp4", 5, 0, false);
      MediaRecorder recorder = CodeThread.field(controller, "mediaRecorder");
      // The preview is stopped before the event, so the final isPreviewing shows that ending the
      // recording restarts it.
      controller.stopPreview();
      if (error) {
        shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
      } else {
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
      }
      assertFalse(controller.isRecording());
      assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
      assertTrue(controller.isPreviewing());
    }
  }

  @Test
  public void refusesVideoOnAnEmulator() throws Exception {
    // With the build's hardware set to ranchu, starting a video is refused with a CameraException
    // and nothing is left recording.
    ShadowBuild.setHardware("ranchu");
    try {
      controller.startVideoRecording(holder(640, 480), "v.mp4", 5, 0, false);
      fail();
    } catch (CameraException e) {
      assertFalse(controller.isRecording());
    }
  }

  @Test
  public void takesAPhotoIntoTheFileAfterStoppingTheVideoThenPreviewsAgain() throws Exception {
    SurfaceHolder holder = holder(640, 480);
    controller.startPreview(holder);
    controller.startVideoRecording(holder, "v.mp4", 5, 0, false);
    File photo = new File(activity.getFilesDir(), "p.jpg");
    // The file is filled with three bytes beforehand, so a length of 0 afterwards shows that the
    // capture rewrote it.
    Files.write(photo.toPath(), new byte[] { 1, 2, 3 });

    // As the checks below show, the capture ends the running video, writes the file, hands its
    // path to the media scanner and starts the preview again.
    CodeThread.run(() -> { controller.capturePhoto(holder, "p.jpg"); return null; });
    assertEquals(0, photo.length());
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    assertFalse(controller.isRecording());
    assertTrue(shadowOf(controller.getCamera()).isPreviewing());
  }
}
