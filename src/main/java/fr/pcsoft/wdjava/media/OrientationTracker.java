/*
 * Orientation listener that stores each reported device angle, unfiltered, in the controller's
 * deviceOrientation field, so the latest value can be read there.
 */
package fr.pcsoft.wdjava.media;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationTracker extends OrientationEventListener {

  final CameraController owner;

  OrientationTracker(CameraController controller,Context context) {
    super(context);
    this.owner = controller;
  }

  @Override
  public void onOrientationChanged(int iOrientation) {
    this.owner.deviceOrientation = iOrientation;		
  }

}
