/*
 * Runs a zxing reader on its own looper thread. The owner sends MSG_DECODE_FRAME messages carrying
 * a PreviewFrame to the handler returned by handlerOf. Each frame is decoded here and answered to
 * the owner with MSG_BARCODE_DECODED and the Result, or with MSG_DECODE_FAILED, while MSG_QUIT
 * stops the looper. The thread must be started before handlerOf is called, because handlerOf waits
 * on a latch that only run opens.
 */
package fr.pcsoft.wdjava.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import fr.pcsoft.wdjava.ui.utils.Dimensions;

import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames on its own looper and answers the decode handler.
 */
final class DecodeThread extends Thread {

  private final BarcodeDecodeHandler owner;
  private final MultiFormatReader reader = new MultiFormatReader();
  private final CountDownLatch ready = new CountDownLatch(1);
  /**
   * Written on this thread before the latch opens and read by others only after await, which makes
   * the write visible.
   */
  private Handler handler = null;

  DecodeThread(BarcodeDecodeHandler owner) {
    this.owner = owner;
  }

  /** The thread's handler, once its looper runs. */
  static Handler handlerOf(DecodeThread thread) {
    try {
      thread.ready.await();
    } catch (InterruptedException e) {
      // If the wait is interrupted, the flag is restored and the handler returned may still be
      // null.
      Thread.currentThread().interrupt();
    }
    return thread.handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new Handler(Looper.myLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case BarcodeDecodeHandler.MSG_DECODE_FRAME:
            decode((PreviewFrame) msg.obj);
            break;

          case BarcodeDecodeHandler.MSG_QUIT:
            Looper.myLooper().quit();
            break;
        }
      }
    };
    ready.countDown();
    Looper.loop();
  }

  // The frame's luminance has the preview's size; the code is looked for within its bounds.
  private void decode(PreviewFrame frame) {
    Result result = null;
    Dimensions size = CameraController.getInstance().getPreviewSize();
    // A frame that is incomplete, or that arrives when no preview size is known, skips decoding
    // and is answered as failed, so each frame gets exactly one answer.
    if (frame.isComplete() && size != null) {
      try {
        // Crops the preview-sized luminance to frame.bounds: with a 320 by 240 preview and bounds
        // (60, 20) to (260, 220), the reader sees a 200 by 200 window.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.data, size.width, size.height,
            frame.bounds.left, frame.bounds.top, frame.bounds.width(), frame.bounds.height(), false);
        result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
      } catch (ReaderException e) {
        // no code in this frame
      } finally {
        // reset runs whether or not a code was found, so no state from one frame carries over to
        // the next.
        reader.reset();
      }
    }
    Message.obtain(owner, result != null ? BarcodeDecodeHandler.MSG_BARCODE_DECODED : BarcodeDecodeHandler.MSG_DECODE_FAILED, result).sendToTarget();
  }
}
