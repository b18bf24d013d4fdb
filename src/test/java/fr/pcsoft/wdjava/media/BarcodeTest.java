/*
 * Tests barcode decoding under Robolectric. A preview is started on a shadow camera with a proxy
 * surface holder, and luminance frames with QR codes drawn by zxing are sent to a
 * BarcodeDecodeHandler. The listener's answers are recorded as strings and compared in one step.
 * Other tests check when the decoder thread is kept or replaced, and the properties of
 * WDCodeBarres.
 */
package fr.pcsoft.wdjava.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fr.pcsoft.wdjava.core.EWDPropriete;
import fr.pcsoft.wdjava.ui.activite.WDActivite;
import fr.pcsoft.wdjava.ui.image.FrameTarget;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
  private static final int WIDTH = 320;
  private static final int HEIGHT = 240;
  /**
   * Each answer records whether it ran on the main looper, the format and the text, or "failed",
   * so a single list comparison checks all three.
   */
  private final List<String> answers = new ArrayList<String>();
  private final BarcodeDecodeHandler decoder = new BarcodeDecodeHandler(0);

  @Before
  public void startPreview() {
    // Creates a WDActivite so that the context and the current activity are set before the camera
    // is used.
    Robolectric.buildActivity(WDActivite.class).setup();
    // Robolectric has no camera until one is registered here.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    CameraController.getInstance().cameraIndex = -1;
    CameraController.getInstance().resetParameters();
    // The proxy holder answers getSurfaceFrame with a 320 by 240 rectangle and returns null for
    // every other call.
    CameraController.getInstance().startPreview((SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
        new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, WIDTH, HEIGHT) : null));
    decoder.setListener(new BarcodeDecodeListener() {
      @Override
      public void onBarcodeDecoded(Result result) {
        answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + result.getBarcodeFormat() + " " + result.getText());
      }

      @Override
      public void onDecodingFailed() {
        answers.add("failed");
      }
    });
  }

  @After
  public void stop() {
    decoder.release();
    CameraController.getInstance().releaseCamera();
  }

  /** A preview frame's luminance with a QR code that zxing draws, or none, at (60, 20). */
  private static PreviewFrame frame(String text, boolean complete) throws Exception {
    PreviewFrame frame = new PreviewFrame();
    // One byte per pixel at the preview's size, which is the luminance plane the decoder reads;
    // 255 is white.
    frame.data = new byte[WIDTH * HEIGHT];
    Arrays.fill(frame.data, (byte) 255);
    if (!text.isEmpty()) {
      BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
      for (int y = 0; y < 200; y++) {
        for (int x = 0; x < 200; x++) {
          // Code pixel (x, y) lands at row 20 + y, column 60 + x, with dark modules set to 0:
          // pixel (0, 0) is index 20 * 320 + 60 = 6460.
          frame.data[(20 + y) * WIDTH + 60 + x] = code.get(x, y) ? 0 : (byte) 255;
        }
      }
    }
    frame.bounds = new Rect(60, 20, 260, 220);
    // A frame without a target is the incomplete case, which must be answered as failed.
    frame.target = complete ? new FrameTarget() {} : null;
    return frame;
  }

  private void decode(PreviewFrame frame) throws InterruptedException {
    int before = answers.size();
    Message.obtain(decoder.getHandler(), BarcodeDecodeHandler.MSG_DECODE_FRAME, frame).sendToTarget();
    // Waits until the listener adds an answer, so each call stays in step with the answers list.
    CodeThread.idleUntil(() -> answers.size() > before);
  }

  @Test
  public void decodesPreviewFramesOnTheirOwnThreadAndAnswersOnTheHandlersThread() throws Exception {
    decoder.startDecoding(0);
    decode(frame("bonjour", true));
    decode(frame("au revoir", true));
    decode(frame("", true));
    decode(frame("bonjour", false));
    // Both codes are read and answered on the main looper, while the blank frame and the
    // incomplete frame each fail.
    assertEquals(Arrays.asList("true QR_CODE bonjour", "true QR_CODE au revoir", "failed", "failed"), answers);
  }

  @Test
  public void restartsForAnotherModeOnlyAndDropsPendingAnswersWhenStopped() throws Exception {
    decoder.startDecoding(0);
    DecodeThread first = CodeThread.field(decoder, "decoderThread");
    // Restarting in the same mode keeps the thread, while a new mode replaces it and ends the old
    // one.
    decoder.restart();
    assertSame(first, CodeThread.field(decoder, "decoderThread"));
    decoder.startDecoding(1);
    DecodeThread second = CodeThread.field(decoder, "decoderThread");
    assertNotSame(first, second);
    assertFalse(first.isAlive());
    decoder.restart();
    assertSame(second, CodeThread.field(decoder, "decoderThread"));

    decode(frame("bonjour", true));
    answers.clear();
    Message.obtain(decoder.getHandler(), BarcodeDecodeHandler.MSG_DECODE_FRAME, frame("bonjour", true)).sendToTarget();
    // Stopping right after the send must drop that frame's answer: once the main looper has run,
    // the thread has ended, the handler is null and no answer has arrived.
    decoder.stopThread();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(second.isAlive());
    assertNull(decoder.getHandler());
    assertEquals(0, answers.size());
  }

  @Test
  public void answersTheBarcodesProperties() {
    WDCodeBarres code = new WDCodeBarres(4, "https://example.org/");
    assertEquals(4, code.getProp(EWDPropriete.PROP_TYPECODEBARRES).getInt());
    assertEquals("URI", code.getProp(EWDPropriete.PROP_TYPECONTENU).getString());
    assertEquals("https://example.org/", code.getProp(EWDPropriete.PROP_VALEURBRUTE).getString());
    // ResultParser classifies the content by its text alone, so a tel: value gives TEL.
    assertEquals("TEL", new WDCodeBarres(4, "tel:+33123456789").getProp(EWDPropriete.PROP_TYPECONTENU).getString());

    WDCodeBarres empty = new WDCodeBarres();
    assertEquals(0, empty.getProp(EWDPropriete.PROP_TYPECODEBARRES).getInt());
    assertEquals("", empty.getProp(EWDPropriete.PROP_VALEURBRUTE).getString());
  }
}
