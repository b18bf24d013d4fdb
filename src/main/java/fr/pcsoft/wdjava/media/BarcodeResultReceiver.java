package fr.pcsoft.wdjava.media;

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
      if (intent.getIntExtra(strings[2],0) == -1) {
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

  private static String decrypt(char[] cArr)
  {
    int i = 0;
    int i2 = cArr.length;
    while (i2 > i)
    {
      int i3 = i + 1;
      char c = cArr[i];
      int i4;
      switch (i % 5)
      {
        case 0:
          i4 = 77;
          break;

        case 1:
          i4 = 77;
          break;

        case 2:
          i4 = 41;
          break;

        case 3:
          i4 = 125;
          break;

        default:
          i4 = 76;
          break;
      }
      cArr[i] = (char)(i4 ^ c);
      i = i3;
    }
    return new String(cArr).intern();
  }

  private static char[] toChars(String str)
  {
    char[] cArr = str.toCharArray();
    if (cArr.length == 1)
    {
      cArr[0] = (char)(cArr[0] ^ 0x4c);
    }
    return cArr;
  }
}
