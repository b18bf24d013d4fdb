/*
 * An immutable barcode value that answers three properties: its numeric type, the kind of content
 * that zxing's ResultParser finds in its text, and the raw text itself.
 */
package fr.pcsoft.wdjava.media;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import fr.pcsoft.wdjava.core.EWDPropriete;
import fr.pcsoft.wdjava.core.WDObjet;
import fr.pcsoft.wdjava.core.types.WDChaine;
import fr.pcsoft.wdjava.core.types.WDEntier;

/**
 * A barcode read: its type, the kind of its content and its raw value.
 */
public class WDCodeBarres extends WDObjet {

  private final int type;
  private final String value;

  public WDCodeBarres() {
    this(0, "");
  }

  public WDCodeBarres(int type, String value) {
    this.type = type;
    this.value = value;
  }

  /** The type (see BarcodeSupport.typeOf), the content's kind as zxing names it (TEXT, URI, TEL...), or the value. */
  public WDObjet getProp(EWDPropriete property) {
    switch (PropertyOrdinalMap.propertyOrdinals[property.ordinal()]) {
      case 1:
        return new WDEntier(type);
      case 2:
        // The text goes into a Result with no bytes, points or format, so that ResultParser can
        // classify it; the test expects "URI" for a web address and "TEL" for a tel: number.
        return new WDChaine(ResultParser.parseResult(new Result(value, null, null, null)).getType().name());
      default:
        return new WDChaine(value);
    }
  }
}
