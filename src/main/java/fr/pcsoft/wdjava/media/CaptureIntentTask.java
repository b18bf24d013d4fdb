/*
 * Starts the system capture activity for a photo (type 2) or a video (any other type) and hands
 * the result back through a broadcast receiver. execute chooses the intent action, the output
 * location and the request code. It then registers a CaptureResultReceiver on the same action
 * before starting the activity. The receiver calls deliverResult, and onTerminated passes the
 * result's text to the callback.
 */
package fr.pcsoft.wdjava.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import fr.pcsoft.wdjava.core.WDCallback;
import fr.pcsoft.wdjava.core.allocation.WDStringFactory;
import fr.pcsoft.wdjava.core.debug.DebugLog;
import fr.pcsoft.wdjava.core.utils.DeviceCapabilities;
import fr.pcsoft.wdjava.core.utils.DeviceModel;
import fr.pcsoft.wdjava.core.utils.UiTask;
import fr.pcsoft.wdjava.file.FileUtils;

import java.io.File;
import java.io.IOException;

class CaptureIntentTask extends UiTask {
  final int captureType;
  final WDCallback callback;
  private static final String[] captureStrings;
  final long currentDate; final Activity activity; final CameraController cameraController;

  CaptureIntentTask(CameraController controller, WDCallback callback, int type, Activity activity, long date) {
    this.cameraController = controller;
    this.callback = callback;
    this.captureType = type;
    this.activity = activity;
    this.currentDate = date;
  }
  static {
    captureStrings = new String[] { decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")) };
  }

  // Lets the capture receiver hand back its result through the protected task API.
  static void deliverResult(CaptureIntentTask task, Object result) {
    task.setResult(result);
  }

  // Reverses the XOR encoding of the string table.
  private static String decode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char current = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 36;
          break;
        case 1:
          key = 4;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 100;
          break;
        default:
          key = 64;
          break;
      }
      chars[i] = (char) (key ^ current);
    }
    return new String(chars).intern();
  }

  private static char[] stringToKey(String str) {
    char[] c = str.toCharArray();
    if (c.length == 1)
      c[0] = (char)(c[0] ^ 0x40);
    return c;
  }

  @Override
  protected void execute() {
    // Type 2 selects the image action, the image content URI and request code 4097; every other
    // value selects the video ones and 4098.
    String action = (this.captureType == 2) ? captureStrings[0] : captureStrings[2];

    Intent capture = new Intent(action);

    Uri externalUri = null;
    // In media store mode 1 an empty row is inserted to obtain the output URI; in other modes the
    // URI stays null.
    if (DeviceCapabilities.getMediaStoreMode() == 1) {

      ContentResolver resolver = this.activity.getContentResolver();
      externalUri = resolver.insert((this.captureType == 2) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
    }

    File tempFile = null;
    // For one device model the output goes to a temporary file, passed as a file URI instead. If
    // creating the file fails, the error is logged and no output extra is set.
    if (DeviceCapabilities.isModel(DeviceModel.COOLPIX_S800C)) {

      String tempFileName = captureStrings[4];
      try { tempFile = FileUtils.createTempFile(tempFileName, "");
        capture.putExtra(captureStrings[1], Uri.fromFile(tempFile)); }

      catch (IOException e) { DebugLog.logException(captureStrings[3], e); }

    } else {
      // This extra carries a null URI when no media store row was inserted.
      capture.putExtra(captureStrings[1], externalUri);
    }

    String tempFilePath = (tempFile != null) ? tempFile.getPath() : null;
    // The receiver gets the task, the inserted URI and the temporary path, either of which may be
    // null, and listens on the same action the intent uses.
    this.activity.registerReceiver(new CaptureResultReceiver(this, externalUri, tempFilePath), new IntentFilter(action));

    this.activity.startActivityForResult(capture, (this.captureType == 2) ? 4097 : 4098);
  }

  @Override
  protected void onTerminated() {
    super.onTerminated();

    if (this.callback != null) {
      Object o = getResult();

      // A null result yields an empty string, so a set callback is always invoked with a string.
      String chemin = (o != null) ? o.toString() : "";

      WDCallback.invoke(this.callback, WDStringFactory.create(chemin));
    }
  }
}
