/*
 * Holds one preview frame's bytes, bounds and target. isComplete is true only when all three are
 * set, regardless of valid.
 */
package fr.pcsoft.wdjava.media;

import android.graphics.Rect;

import fr.pcsoft.wdjava.ui.image.FrameTarget;

public final class PreviewFrame {

  public Rect bounds = null;
  public FrameTarget target = null;
  public byte[] data = null;
  public boolean valid = false;

  public final boolean isComplete() {
    return (bounds!=null) && (target!=null) && (data!=null);
  }

}
