/*
 * Maps a file path to the id of the raw resource of the same name in the app's package;
 * getIdentifier gives 0 when there is none.
 */
package fr.pcsoft.wdjava.core.ressources;

import android.content.Context;

import fr.pcsoft.wdjava.core.application.WDAppManager;

import java.io.File;
import java.util.Locale;

/**
 * Finds the app's resources.
 */
public final class ResourceUtils {

  private ResourceUtils() {}

  /** The id of the app's raw resource named like the file (without folder or extension), or 0. */
  public static int getResourceId(String fileName) {
    // For example, "sons/Bip.MP3" becomes "Bip" and then "bip", because raw resource names are
    // lower case. A name such as ".x" keeps its dot, because dot must be above 0.
    String name = new File(fileName).getName();
    int dot = name.lastIndexOf('.');
    if (dot > 0) {
      name = name.substring(0, dot);
    }
    Context context = WDAppManager.getContext();
    return context.getResources().getIdentifier(name.toLowerCase(Locale.ROOT), "raw", context.getPackageName());
  }
}
