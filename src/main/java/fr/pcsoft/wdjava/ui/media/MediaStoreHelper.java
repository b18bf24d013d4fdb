/*
 * Asks the media scanner to index one file so that it appears in the media library; mediaType and
 * options are ignored, and the scan runs asynchronously with no callback.
 */
package fr.pcsoft.wdjava.ui.media;

import android.media.MediaScannerConnection;

import fr.pcsoft.wdjava.core.application.WDAppManager;
import fr.pcsoft.wdjava.file.FileUtils;

/**
 * Makes new media files known to the device's media library.
 */
public final class MediaStoreHelper {
  private static final MediaStoreHelper instance = new MediaStoreHelper();

  private MediaStoreHelper() {}

  public static MediaStoreHelper getInstance() {
    return instance;
  }

  /** Hands the file (a path as FileUtils reads it) to the media scanner, which finds its type itself; no option is defined. */
  public void addFile(String path, int mediaType, int options) {
    MediaScannerConnection.scanFile(WDAppManager.getContext(), new String[] { FileUtils.getFile(path).getPath() }, null, null);
  }
}
