package fr.pcsoft.wdjava.media;

import barcode.reader.core.BarcodeResult;

public interface BarcodeDecodeListener {
  void onBarcodeDecoded(BarcodeResult result);

  void onDecodingFailed();
}
