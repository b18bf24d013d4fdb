/*
 * Broadcast receiver that turns the outcome of an external scan into either a WDCodeBarres or an
 * error for its ScannerLaunchTask. On a RESULT_OK status extra, it maps the type extra to a
 * numeric code through BarcodeSupport.typeOf and pairs that code with the value extra. Any other
 * status becomes a CameraException. The receiver is one-shot: whatever the outcome, it unregisters
 * itself from the task's activity and finishes the task.
 */
package fr.pcsoft.wdjava.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.pcsoft.wdjava.core.ressources.messages.MessageResources;

class BarcodeResultReceiver extends BroadcastReceiver {

  private static final String[] strings = {decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars(""))};

  final ScannerLaunchTask owner;

  BarcodeResultReceiver(ScannerLaunchTask task) {
    this.owner = task;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      // A missing status extra defaults to 0, which differs from RESULT_OK (-1), so it is handled
      // as a failure.
      if (intent.getIntExtra(strings[2],0) == Activity.RESULT_OK) {
        WDCodeBarres wdCodeBarres=new WDCodeBarres(BarcodeSupport.typeOf(intent.getStringExtra(strings[0])),intent.getStringExtra(strings[3]));
        ScannerLaunchTask.deliverResult(owner,wdCodeBarres);
        return;
      }
      ScannerLaunchTask.deliverError(	owner,new CameraException(MessageResources.getMessage(strings[1])));
      return;
      
    } finally {
      owner.activity.unregisterReceiver(this);
      owner.finish();
    }
    
  }

  private static String decrypt(char[] chars)
  {
    int length = chars.length;
    for (int i = 0; length > i; i++)
    {
      char c = chars[i];
      int key;
      switch (i % 5)
      {
        case 0:
          key = 77;
          break;

        case 1:
          key = 77;
          break;

        case 2:
          key = 41;
          break;

        case 3:
          key = 125;
          break;

        default:
          key = 76;
          break;
      }
      chars[i] = (char)(key ^ c);
    }
    return new String(chars).intern();
  }

  private static char[] toChars(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x4c);
    }
    return chars;
  }
}
