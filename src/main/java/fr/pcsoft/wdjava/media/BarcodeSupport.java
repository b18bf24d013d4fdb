/*
 * Maps between numeric barcode type codes and their string names, and launches a barcode scan
 * whose result goes back to the caller. typeOf turns a name into its code, while nameOf and
 * altNameOf turn codes back into names. nameOfOrEmpty gives the name passed to the scan task.
 * readBarcode runs a ScannerLaunchTask on the current activity and returns its WDCodeBarres, or an
 * empty one when none came back. All names, intent keys and log message keys are built once, in
 * the static initializer, through decrypt.
 */
package fr.pcsoft.wdjava.media;

import fr.pcsoft.wdjava.core.debug.DebugLog;
import fr.pcsoft.wdjava.core.ressources.messages.MessageResources;
import fr.pcsoft.wdjava.ui.activite.ActivityManager;

public class BarcodeSupport {
  private static final String codeType23;
  private static final String codeAltName3;
  private static final String codeType4;
  private static final String codeType3;
  private static final String codeType6;
  private static final String codeType10;
  private static final String codeType5;
  private static final String codeType1;
  private static final String codeAltName1;
  private static final String codeType2;
  private static final String codeAltName2;
  private static final String codeAltName5;
  private static final String codeType21;
  private static final String codeType25;
  private static final String codeAltName4;
  private static final String codeType22;
  private static final String codeType26;
  private static final String codeAltName6;
  private static final String[] strings;
  public static final String intentKeyD;
  public static final String intentKeyL;
  public static final String intentKeyE;
  public static final String intentKeyP;

  static {
    codeType2 = decrypt(toChars(""));
    codeAltName2 = decrypt(toChars(""));
    intentKeyD = decrypt(toChars(""));
    codeType21 = decrypt(toChars(""));
    codeType25 = decrypt(toChars(""));
    codeAltName5 = decrypt(toChars(""));
    codeType6 = decrypt(toChars(""));
    codeAltName4 = decrypt(toChars(""));
    intentKeyP = decrypt(toChars(""));
    intentKeyE = decrypt(toChars(""));
    codeType4 = decrypt(toChars(""));
    codeType5 = decrypt(toChars(""));
    codeType26 = decrypt(toChars(""));
    codeType22 = decrypt(toChars(""));
    codeAltName6 = decrypt(toChars(""));
    intentKeyL = decrypt(toChars(""));
    codeAltName3 = decrypt(toChars(""));
    codeAltName1 = decrypt(toChars(""));
    codeType23 = decrypt(toChars(""));
    codeType3 = decrypt(toChars(""));
    codeType10 = decrypt(toChars(""));
    codeType1 = decrypt(toChars(""));
    strings = new String[] {decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars(""))};
  }

  /**
   * Compares against each known name in turn. An unmatched name is logged and yields -1. A null
   * name throws NullPointerException, because equals is called on it.
   */
  public static final int typeOf(String strTypeInterne) {
    if (strTypeInterne.equals(codeType23))
      return 23;
    if (strTypeInterne.equals(codeType4))
      return 4;
    if (strTypeInterne.equals(codeType3))
      return 3;
    if (strTypeInterne.equals(codeType6))
      return 6;
    if (strTypeInterne.equals(codeType10))
      return 10;		
    if (strTypeInterne.equals(codeType5))
      return 5;
    if (strTypeInterne.equals(codeType1))
      return 1;
    if (strTypeInterne.equals(codeType2))
      return 2;
    if (strTypeInterne.equals(codeType21))
      return 21;
    if (strTypeInterne.equals(codeType25))
      return 25;
    if (strTypeInterne.equals(codeType22))
      return 22;
    if (strTypeInterne.equals(codeType26))
      return 26;

    DebugLog.error(strings[0]);
    return -1;
  }

  /**
   * Only codes 1 to 6 have alternative names. Any other code, such as 10, is logged and falls back
   * to the name for code 1.
   */
  private static final String altNameOf(int iTypeCodeBarres) {
    switch (iTypeCodeBarres) {
      case 1:
        return codeAltName1;
      case 2:
        return codeAltName2;
      case 3:
        return codeAltName3;
      case 4:
        return codeAltName4;
      case 5:
        return codeAltName5;
      case 6:
        return codeAltName6;
    }
    DebugLog.error(strings[1]);
    return codeAltName1;
  }

  /**
   * Covers the same twelve codes as typeOf. An unknown code is logged and falls back to the name
   * for 23 instead of failing.
   */
  private static final String nameOf(int iTypeCodeBarres) {
    switch (iTypeCodeBarres) {
      case 1:
        return codeType1;
      case 2:
        return codeType2;
      case 3:
        return codeType3;
      case 4:
        return codeType4;
      case 5:
        return codeType5;
      case 6:
        return codeType6;
      case 10:
        return codeType10;
      case 21:
        return codeType21;
      case 22:
        return codeType22;
      case 23:
        return codeType23;
      case 25:
        return codeType25;
      case 26:
        return codeType26;
    }
    DebugLog.error(strings[0]);
    return codeType23;
  }

  /**
   * Uses the same mapping as nameOf, but an unknown code such as 7 yields an empty string without
   * being logged.
   */
  private static final String nameOfOrEmpty(int iTypeCodeBarres) {
    return iTypeCodeBarres == 23 ? codeType23 : (iTypeCodeBarres == 5 ? codeType5 : (iTypeCodeBarres == 21 ? codeType21 : (iTypeCodeBarres == 6 ? codeType6 : (iTypeCodeBarres == 10 ? codeType10 : (iTypeCodeBarres == 4 ? codeType4 : (iTypeCodeBarres == 3 ? codeType3 : (iTypeCodeBarres == 1 ? codeType1 : (iTypeCodeBarres == 2 ? codeType2 : (iTypeCodeBarres == 25 ? codeType25 : (iTypeCodeBarres == 22 ? codeType22 : (iTypeCodeBarres == 26 ? codeType26 : "")))))))))));
  }

  /**
   * getResult is read as soon as execute returns, and a null result becomes an empty WDCodeBarres.
   * Any exception thrown by execute is wrapped in a CameraException that carries its message.
   */
  public static WDCodeBarres readBarcode(int iTypeCodeBarres) throws CameraException {
    String strTypeCodeBarres=nameOfOrEmpty(iTypeCodeBarres);

    ScannerLaunchTask lt=new ScannerLaunchTask(strTypeCodeBarres,ActivityManager.getCurrentActivity());

    try {
      lt.execute(0, "", 0);		
    } catch(Exception e) {
      throw new CameraException(MessageResources.getMessage(strings[2]), e.getMessage());
    }

    WDCodeBarres barcode=(WDCodeBarres)lt.getResult();
    return barcode!=null?barcode:new WDCodeBarres();
  }

  /**
   * XORs each character in place with a key chosen by its position modulo 5, then interns the
   * resulting string.
   */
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
          key = 54;
          break;

        case 1:
          key = 92;
          break;

        case 2:
          key = 45;
          break;

        case 3:
          key = 28;
          break;

        default:
          key = 98;
          break;
      }
      chars[i] = (char)(key ^ c);
    }
    return new String(chars).intern();
  }

  /**
   * A one-character input gets an extra XOR before decrypt. Longer inputs pass through as their
   * plain char array.
   */
  private static char[] toChars(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x62);
    }
    return chars;
  }
}
