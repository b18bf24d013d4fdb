/*
 * Drives the legacy android.hardware.Camera API for the controller. It picks and switches cameras
 * by index and maps front and back facing to labels. It computes preview and recording rotations
 * from each camera's mounting orientation, and keeps an autofocus helper running when a focus
 * parameter cannot be set at preview start. Changing the index of an open camera releases, resets
 * and reopens the device, then notifies the state listeners; stopPreview cancels the helper before
 * the base stop.
 */
package fr.pcsoft.wdjava.media;

import android.hardware.Camera;

import fr.pcsoft.wdjava.core.debug.DebugLog;
import fr.pcsoft.wdjava.core.ressources.messages.MessageResources;
import fr.pcsoft.wdjava.core.types.WDChaine;
import fr.pcsoft.wdjava.ui.activite.ActivityManager;
import fr.pcsoft.wdjava.ui.utils.DisplayUtils;

public class CameraController2
  extends CameraController
{
  /**
   * Asks the platform for the facing of the given camera id, which is expected to lie from 0 to
   * getNumberOfCameras minus one.
   */
  private int getCameraFacing(int cameraId) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    return info.facing;
  }
  private static final String[] strings = new String[] { decode(toCharArrayPadded("")), decode(toCharArrayPadded("")),
    decode(toCharArrayPadded("")), decode(toCharArrayPadded("")), decode(toCharArrayPadded("")), decode(toCharArrayPadded("")),
    decode(toCharArrayPadded("")), decode(toCharArrayPadded("")) };

  // Reverses the XOR encoding of the string table.
  private static String decode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char current = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 75;
          break;
        case 1:
          key = 36;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 110;
          break;
        default:
          key = 117;
          break;
      }
      chars[i] = (char) (key ^ current);
    }
    return new String(chars).intern();
  }

  private static char[] toCharArrayPadded(String str) {
    char[] c = str.toCharArray();
    if (c.length == 1)
      c[0] = (char)(c[0] ^ 0x75);
    return c;
  }

  protected AutoFocusHelper autoFocusHelper = null;


  @Override
  protected void onPreviewStart() {
    try { setParameter(strings[7], new WDChaine(strings[6])); }

    catch (CameraException e) {
      // The parameter could not be applied: fall back to periodic auto focus.
      if (this.autoFocusHelper != null) {
        this.autoFocusHelper.cancel();
        this.autoFocusHelper = null;
      }
      // A fresh helper replaces any earlier one, so only one periodic focus loop stays attached to
      // this device.
      this.autoFocusHelper = new AutoFocusHelper(this.cameraDevice);
      AutoFocusHelper.requestAutoFocus(this.autoFocusHelper);
    }
  }

  @Override
  protected void setCameraIndex(int value) throws CameraException {
    // Valid indexes run from 0 to the camera count minus one; with no cameras every value is
    // rejected.
    if (value < 0 || value >= getNumberOfCameras()) {
      throw new CameraException(MessageResources.getMessage(strings[2]));
    }

    // Only an open device switching to another index is reopened. With no open device, or with the
    // same index, the value is just stored and used by the next open.
    if (this.cameraDevice != null && this.cameraIndex != value) {
      // Release and parameter reset come before the index changes, so the old device's settings do
      // not carry over to the newly opened one.
      releaseCamera();
      resetParameters();

      this.cameraIndex = value;
      ensureCameraOpen();
      if (this.previewCallbacks != null && !this.previewCallbacks.isEmpty())
      {
        for (CameraStateListener listener : this.previewCallbacks)
        {
          listener.onCameraChanged();
        }
      }
    } else {
      this.cameraIndex = value;
    }
  }

  @Override
  protected boolean unlockCamera(Camera camera) {
    // Always reports success; a failure of the platform call surfaces as its runtime exception
    // instead.
    camera.unlock();

    return true;
  }

  @Override
  public String getParameterAsString(String key) throws CameraException {
    String result = null;

    // For this key the value is built here with one entry per camera, entries joined by
    // strings[3]. Each entry is the 1-based number, a tab and the facing label, so camera 0 yields
    // "1", a tab, then its label. An unknown facing adds only the number and tab and logs a
    // warning.
    if (key.equals(strings[5])) {
      StringBuilder b = new StringBuilder();

      int nbCam = getNumberOfCameras();

      for (int i = 0; i < nbCam; i++) {

        if (i > 0) {
          b.append(strings[3]);
        }
        int facing = getCameraFacing(i);
        b.append(i + 1).append("\t");

        switch (facing) {
          case Camera.CameraInfo.CAMERA_FACING_BACK:
            b.append(strings[1]);
            break;


          case Camera.CameraInfo.CAMERA_FACING_FRONT:
            b.append(strings[0]);
            break;

          default:
            DebugLog.warning(strings[4] + facing);
            break;
        }
      }  result = b.toString();
    } else {

      result = super.getParameterAsString(key);
    }

    return result;
  }

  @Override
  protected boolean lockCamera(Camera camera) {
    camera.lock();

    return true;
  }

  @Override
  protected final int parseCameraIndex(String key) {
    // Returns the first camera whose facing matches the label, comparing back cameras with
    // strings[1] and front cameras with strings[0]. Cameras with any other facing are skipped, and
    // -1 means no match.
    int nbCam = getNumberOfCameras();

    for (int i = 0; i < nbCam; i++) {
      int facing = getCameraFacing(i);

      switch (facing) {
        case Camera.CameraInfo.CAMERA_FACING_BACK:
          if (key.equals(strings[1])) {
            return i;
          }
          continue;


        case Camera.CameraInfo.CAMERA_FACING_FRONT:
          if (key.equals(strings[0])) {
            return i;
          }
          continue;
      }

    }  return -1;
  }



  @Override
  public void stopPreview() {
    // The helper is cancelled and dropped before the base stop, so no focus request is posted
    // against a stopped preview.
    if (this.autoFocusHelper != null) {
      this.autoFocusHelper.cancel();
      this.autoFocusHelper = null;
    }
    super.stopPreview();
  }


  @Override
  protected Camera openCamera() {
    // With no index chosen yet, the first back-facing camera is picked, else camera 0; with no
    // cameras at all the index stays -1. The choice is written to cameraIndex, so later calls
    // reuse it.
    if (this.cameraIndex == -1) {
      int nbCam = getNumberOfCameras();

      for (int i = 0; i < nbCam; i++) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          this.cameraIndex = i;
          break;
        }
      }
      if (this.cameraIndex == -1 && nbCam > 0) {
        this.cameraIndex = 0;
      }
    }
    return Camera.open(this.cameraIndex);
  }



  @Override
  protected int getRotationForOrientation() {
    if (this.deviceOrientation == -1) {
      this.deviceOrientation = 0;
    }

    // Rounds to the nearest multiple of 90 and stores it back: 130 becomes (175 / 90) * 90 = 90,
    // and 316 becomes 360, which the modulo below treats like 0.
    this.deviceOrientation = (this.deviceOrientation + 45) / 90 * 90;
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(this.cameraIndex, info);

    int result = 0;
    // Front cameras subtract the device angle and back cameras add it. For example, a mounting of
    // 270 with device 90 gives 180 for a front camera, and a mounting of 90 with device 90 gives
    // 180 for a back camera; the +360 keeps the front result non-negative.
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation - this.deviceOrientation + 360) % 360;
    } else {
      result = (info.orientation + this.deviceOrientation) % 360;
    }

    return result;
  }

  @Override
  public int getNumberOfCameras() {
    return Camera.getNumberOfCameras();
  }



  @Override
  protected boolean useRecordingProfile() {
    // Front-facing cameras return true; any other facing, including back, returns false.
    int facing = getCameraFacing(this.cameraIndex);

    return (facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
  }



  @Override
  protected void setDisplayOrientation() {
    if (this.cameraDevice != null) {

      int rotation = DisplayUtils.getRotation(ActivityManager.getCurrentActivity());
      int degrees = 0;

      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(this.cameraIndex, info);

      // Front cameras are mirrored, so the summed angle is negated: rotation 90 with mounting 270
      // gives (360 - 0) % 360 = 0. Back cameras use mounting minus rotation, e.g. 90 - 0 = 90. The
      // value is kept in displayRotation and applied to the device.
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        degrees = (360 - (rotation + info.orientation) % 360) % 360;
      } else {
        degrees = (info.orientation - rotation + 360) % 360;
      }
      this.displayRotation = degrees;
      this.cameraDevice.setDisplayOrientation(degrees);
    }
  }
}
