/*
 * Launches an external barcode scanner activity with the requested formats and registers a
 * BarcodeResultReceiver, which reports back through deliverResult or deliverError. When no
 * activity can handle the scan intent, a two-button dialog is shown. Choosing the first button
 * opens a second intent on a fixed URI, and the task then ends with an error either way.
 */
package fr.pcsoft.wdjava.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import fr.pcsoft.wdjava.core.ressources.messages.MessageResources;
import fr.pcsoft.wdjava.core.utils.UiTask;
import fr.pcsoft.wdjava.ui.dialogue.DialogFactory;

final class ScannerLaunchTask
  extends UiTask
{
  final Activity activity;
  final String formats;
  private static final String[] scanStrings = new String[] { decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")),
    decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")), decode(stringToKey("")) };

  // Reverses the XOR encoding of the string table.
  private static String decode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char current = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 29;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 37;
          break;
      }
      chars[i] = (char) (key ^ current);
    }
    return new String(chars).intern();
  }

  private static char[] stringToKey(String str) {
    char[] c = str.toCharArray();
    if (c.length == 1)
      c[0] = (char)(c[0] ^ 0x25);
    return c;
  }



  ScannerLaunchTask(String formats, Activity activity) {
    this.formats = formats;
    this.activity = activity;
  }

  // Lets the barcode receiver report its outcome through the protected task API.
  static void deliverResult(ScannerLaunchTask task, Object result) {
    task.setResult(result);
  }

  static void deliverError(ScannerLaunchTask task, Exception e) {
    task.setError(e);
  }

  @Override
  protected void execute() {
    Intent scan = new Intent(scanStrings[2]);

    scan.addCategory(scanStrings[3]);
    // An empty formats string sends no format extra; formats must not be null, because equals is
    // called on it.
    if (!this.formats.equals("")) {
      scan.putExtra(scanStrings[6], this.formats);
    }
    BarcodeResultReceiver receiver = new BarcodeResultReceiver(this);
    try {
      // The receiver is registered only after the activity starts, so a missing scanner leaves no
      // receiver registered.
      this.activity.startActivityForResult(scan, 4099);
      this.activity.registerReceiver(receiver, new IntentFilter(scanStrings[2]));
    } catch (ActivityNotFoundException e) {
      DialogFactory factory = DialogFactory.getInstance();
      String[] buts = new String[2];
      buts[0] = MessageResources.getMessage(scanStrings[8]);
      buts[1] = MessageResources.getMessage(scanStrings[7]);
      // The first button returns 1 and the second returns 0; only 1 opens the follow-up intent.
      int[] retour = new int[2];
      retour[0] = 1;
      retour[1] = 0;
      int idx = factory.showDialog(MessageResources.getMessage(scanStrings[5]), null, buts, retour, 0, 1, 1, "", 0);
      switch (idx) {
        case 1:
          Intent intent = new Intent(scanStrings[4]);
          Uri uri = Uri.parse(scanStrings[0]);
          intent.setData(uri);
          this.activity.startActivity(intent);
          break;
      }
      // The error is set and the task finished whichever button was pressed, since no scan can
      // take place.
      setError(new CameraException(MessageResources.getMessage(scanStrings[1])));
      finish();
    }
  }
}
