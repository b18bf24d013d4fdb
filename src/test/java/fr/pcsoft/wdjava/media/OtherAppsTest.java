/*
 * Checks the controller's hand-offs to other apps: taking a photo or a video through a camera app,
 * and reading a barcode through a scanner app. Each test starts the call on a CodeThread, waits
 * for an activity started for a result and answers it through the shadow activity. It then checks
 * the returned value, the toast and the media store. It also checks that the broadcast receiver
 * registered while waiting is gone.
 */
package fr.pcsoft.wdjava.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import fr.pcsoft.wdjava.core.WDObjet;
import fr.pcsoft.wdjava.core.application.WDProjet;
import fr.pcsoft.wdjava.ui.activite.WDActivite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
  private WDActivite activity;

  /** The app's project, with a procedure that the camera app's answer calls. */
  public static class AppProject extends WDProjet {
    /**
     * Volatile because the procedure is called from another thread while the test thread polls
     * this field.
     */
    volatile String photo = null;

    public void photoTaken(WDObjet path) {
      photo = path.getString();
    }
  }

  @Before
  public void startApp() {
    activity = Robolectric.buildActivity(WDActivite.class).setup().get();
    assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode); // the permissions asked at the start
  }

  /** The intent that the app started for a result, once it is started. */
  private ShadowActivity.IntentForResult started() throws InterruptedException {
    // The intent is started from the code thread at some later point, so the test polls for it.
    CodeThread.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    return shadowOf(activity).getNextStartedActivityForResult();
  }

  /**
   * Counts the receivers registered on the application, showing that a waiting call registers one
   * and removes it at its end.
   */
  private int receivers() {
    return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
  }

  @Test
  public void takesAPhotoThroughTheCameraAppAndReturnsItsPath() throws Exception {
    CodeThread<String> code = CodeThread.start(() -> CameraController.getInstance().takePicture(2, ""));
    ShadowActivity.IntentForResult photo = started();
    // Mode 2 starts the request checked as 4097 and registers one receiver while it waits.
    assertEquals(4097, photo.requestCode);
    assertEquals(1, receivers());
    shadowOf(activity).receiveResult(photo.intent, Activity.RESULT_OK, new Intent());

    String path = code.finish();
    // The returned path must equal the DATA column of the newest image in the media store, and the
    // same path is shown as a toast.
    try (Cursor entry = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
      assertTrue(entry.moveToLast());
      assertEquals(entry.getString(0), path);
    }
    assertEquals(path, ShadowToast.getTextOfLatestToast());
    assertEquals(0, receivers());
  }

  @Test
  public void returnsNothingWhenTheCameraAppIsCancelled() throws Exception {
    CodeThread<String> code = CodeThread.start(() -> CameraController.getInstance().takePicture(1, ""));
    ShadowActivity.IntentForResult video = started();
    // Mode 1 starts the request checked as 4098, and a cancelled answer gives an empty string.
    assertEquals(4098, video.requestCode);
    shadowOf(activity).receiveResult(video.intent, Activity.RESULT_CANCELED, new Intent());
    assertEquals("", code.finish());
    assertEquals(0, receivers());
  }

  @Test
  public void handsThePathToTheProjectsProcedureWithoutWaiting() throws Exception {
    AppProject project = new AppProject();
    // With a procedure name, takePicture returns an empty string at once, and the path reaches the
    // project's photoTaken only once the answer comes.
    assertEquals("", CodeThread.run(() -> CameraController.getInstance().takePicture(2, "photoTaken")));
    shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent());
    CodeThread.idleUntil(() -> project.photo != null);
    assertTrue(project.photo.length() > 0);

    try {
      // An unknown procedure name throws IllegalArgumentException before any activity is started.
      CodeThread.run(() -> CameraController.getInstance().takePicture(2, "noSuchProcedure"));
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }
  }

  @Test
  public void readsABarcodeThroughTheScannerApp() throws Exception {
    CodeThread<WDCodeBarres> code = CodeThread.start(() -> BarcodeSupport.readBarcode(1));
    ShadowActivity.IntentForResult scan = started();
    assertEquals(4099, scan.requestCode);
    // The receiver may be registered after the activity starts, so the test waits for it before
    // answering.
    CodeThread.idleUntil(() -> receivers() == 1);
    shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
    try {
      // The answer's extras are read under the scanner's names, which are hidden: the code ends in its error.
      code.finish();
      fail();
    } catch (CameraException e) {
      assertEquals(0, receivers());
    }
    // An unknown type name maps to -1.
    assertEquals(-1, BarcodeSupport.typeOf("no such type"));
  }

  @Test
  public void offersToInstallAScannerWhenThereIsNone() throws Exception {
    // Robolectric now fails any start whose intent no installed activity resolves, so no scanner
    // is found and the install offer appears.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    // Both the negative and the positive button must end the call in a CameraException, with no
    // receiver left.
    for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
      // Cleared on each pass so that the latest dialog is the one this pass opened.
      ShadowAlertDialog.reset();
      CodeThread<WDCodeBarres> code = CodeThread.start(() -> BarcodeSupport.readBarcode(0));
      CodeThread.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
      dialog.getButton(button).performClick();
      try {
        code.finish();
        fail();
      } catch (CameraException e) {
        assertEquals(0, receivers());
      }
    }
  }
}
