/*
 * Orders strings of the form "number, tab, number" by the product of the two numbers, so pairs are
 * sorted by area.
 */
package fr.pcsoft.wdjava.media;

import java.util.Comparator;

import fr.pcsoft.wdjava.core.NumberUtils;
import fr.pcsoft.wdjava.core.debug.DebugLog;

class TabPairComparator implements Comparator<String> {
  private static final String errorMessage = decode(stringToKey(""));
  TabPairComparator(CameraController controller) {
    this.cameraController = controller;
  }
  final CameraController cameraController;

  // Reverses the XOR encoding of the message.
  private static String decode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char current = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 79;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 12;
          break;
        default:
          key = 118;
          break;
      }
      chars[i] = (char) (key ^ current);
    }
    return new String(chars).intern();
  }

  private static char[] stringToKey(String str) {
    char[] c = str.toCharArray();
    if (c.length == 1)
      c[0] = (char)(c[0] ^ 0x76);
    return c;
  }


  @Override
  public int compare(String o1, String o2) {
    // Returns the difference of the two areas. "640\t480" against "320\t240" gives 307200 - 76800
    // = 230400, a positive value that places the first after the second.
    return area(o1) - area(o2);
  }

  // Multiplies the two tab-separated numbers of the value.
  private int area(String tabs) {
    int tab = tabs.indexOf("\t");

    // The tab must have text on both sides; "\t480", "640\t" or a string with no tab logs a
    // warning and counts as area 0.
    if (tab > 0 && tab < tabs.length() - 1)
      return NumberUtils.parseInt(tabs.substring(0, tab)) * NumberUtils.parseInt(tabs.substring(tab + 1));
    DebugLog.warning(errorMessage);
    return 0;
  }
}
