/*
 * Resolves a path inside the app's internal files folder unless it is absolute, can create the
 * parent folders, and makes temporary files in the external cache.
 */
package fr.pcsoft.wdjava.file;

import fr.pcsoft.wdjava.core.application.WDAppManager;

import java.io.File;
import java.io.IOException;

/**
 * The app's files: a relative path lies in the app's files folder.
 */
public final class FileUtils {

  private FileUtils() {}

  public static File getFile(String path) {
    return getFile(path, false);
  }

  public static File getFile(String path, boolean createFolders) {
    File file = new File(path);
    if (!file.isAbsolute()) {
      // For example, "photos/a.jpg" becomes photos/a.jpg under getFilesDir(), while an absolute
      // "/sdcard/a.jpg" is kept as it is.
      file = new File(WDAppManager.getContext().getFilesDir(), path);
    }
    if (createFolders) {
      // The result of mkdirs is ignored, so folders that already exist do not matter.
      file.getParentFile().mkdirs();
    }
    return file;
  }

  /** A new empty file in the app's external cache, which other apps can be given. */
  public static File createTempFile(String prefix, String suffix) throws IOException {
    return File.createTempFile(prefix, suffix, WDAppManager.getContext().getExternalCacheDir());
  }
}
