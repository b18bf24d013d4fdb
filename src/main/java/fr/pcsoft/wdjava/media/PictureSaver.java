/*
 * Picture callback that writes the captured bytes to the task's capture path and registers the
 * file with the media store once it exists. Any failure is handed to the task as an error. On both
 * success and failure, the stream is closed and the task is finished.
 */
package fr.pcsoft.wdjava.media;

import android.hardware.Camera;

import fr.pcsoft.wdjava.file.FileUtils;
import fr.pcsoft.wdjava.ui.media.MediaStoreHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaver implements android.hardware.Camera.PictureCallback {

  final PictureCaptureTask owner;

  PictureSaver(PictureCaptureTask task) {
    this.owner = task;
  }

  @Override
  public void onPictureTaken(byte[] data,Camera camera) {

    BufferedOutputStream output=null;

    try {

      final File captureFile=FileUtils.getFile(owner.capturePath, true);

      output=new BufferedOutputStream(new FileOutputStream(captureFile));

      output.write(data);
      output.flush();

      if (captureFile.exists())
        MediaStoreHelper.getInstance().addFile(owner.capturePath, 1, 0);

    } catch (Exception e) {
      PictureCaptureTask.deliverError(owner,e);
      
    } finally {
      if (output!=null) {
        try {
          output.close();
        } catch (IOException e) {}
      }
      owner.finish();			
    }

  }
}
