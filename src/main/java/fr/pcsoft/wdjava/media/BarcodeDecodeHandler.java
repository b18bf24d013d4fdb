/*
 * Runs barcode decoding on a separate DecodeThread and relays its results to a listener on this
 * handler's thread. startDecoding starts the thread and restarts it when the luminance mode
 * changes. getHandler exposes the thread's own handler so callers can post work to it. stopThread
 * sends MSG_QUIT, waits briefly and drops pending result messages. Results and failures arrive
 * here as MSG_BARCODE_DECODED and MSG_DECODE_FAILED and are forwarded to the listener when one is
 * set.
 */
package fr.pcsoft.wdjava.media;

import android.os.Handler;
import android.os.Message;

public class BarcodeDecodeHandler extends Handler {
  public static final int FRAME_WIDTH_LIMIT=240;
  public static final int FRAME_HEIGHT_LIMIT=240;

  public static final int MSG_DECODE_FRAME=1;
  public static final int MSG_QUIT=2;		
  public static final int MSG_BARCODE_DECODED=3;
  public static final int MSG_DECODE_FAILED=4;	

  private DecodeThread decoderThread=null;
  private BarcodeDecodeListener listener=null;
  int mode=0;

  public BarcodeDecodeHandler(int iForceLum) {
    mode=iForceLum;
  }

  public final void restart() {
    startDecoding(mode);
  }

  public final synchronized void startDecoding(int iForceLum) {
    if (decoderThread!=null && mode!=iForceLum) {
      stopThread();
    }
    mode=iForceLum;

    if (decoderThread==null) {
      decoderThread=new DecodeThread(this);
      decoderThread.start();		
    } 
  }

  public void setListener(BarcodeDecodeListener l) {
    listener=l;
  }

  public Handler getHandler() {
    return decoderThread!=null ? DecodeThread.handlerOf(decoderThread) : null;
  }

  public void release() {
    stopThread();
    decoderThread=null;
    listener=null;
  }

  public final synchronized void stopThread() {

    if (decoderThread!=null) {
      Message msg=Message.obtain(DecodeThread.handlerOf(decoderThread), MSG_QUIT);
      msg.sendToTarget();

      try {
        // Waits at most 500 ms for the thread to exit. Removing the queued result messages
        // afterwards keeps a stale result from reaching the listener after the stop.
        decoderThread.join(500);
      } catch (InterruptedException e) {}
      finally {
        removeMessages(MSG_BARCODE_DECODED);
        removeMessages(MSG_DECODE_FAILED);			
        decoderThread=null;			
      }
    }
  }

  @Override
  public void handleMessage(Message msg) {

    switch (msg.what) {
      case MSG_DECODE_FAILED:
        if (listener!=null)
          listener.onDecodingFailed();
        break;

      case MSG_BARCODE_DECODED:
        if (listener!=null)
          listener.onBarcodeDecoded((com.google.zxing.Result)msg.obj);
        break;
    }

  }
}
