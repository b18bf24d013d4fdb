/*
 * Receives the outcome of a barcode decode: the decoded ZXing result or a failure notice.
 */
package fr.pcsoft.wdjava.media;

import com.google.zxing.Result;

public interface BarcodeDecodeListener {
  void onBarcodeDecoded(Result result);

  void onDecodingFailed();
}
