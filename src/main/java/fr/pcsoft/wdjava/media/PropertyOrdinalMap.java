/*
 * Table indexed by EWDPropriete ordinal that gives 1, 2 or 3 for three barcode-related properties
 * and 0 for every other property. Each entry sits in its own try, so a missing constant leaves
 * only that entry at 0.
 */
package fr.pcsoft.wdjava.media;

import fr.pcsoft.wdjava.core.EWDPropriete;

class PropertyOrdinalMap {
  static final int[] propertyOrdinals;
  
  static {
      int[] ordinals = new int[EWDPropriete.values().length];
      try {
          ordinals[EWDPropriete.PROP_TYPECODEBARRES.ordinal()] = 1;
      }
      catch (NoSuchFieldError noSuchFieldError) {
      }
      try {
          ordinals[EWDPropriete.PROP_TYPECONTENU.ordinal()] = 2;
      }
      catch (NoSuchFieldError noSuchFieldError) {
      }
      try {
          ordinals[EWDPropriete.PROP_VALEURBRUTE.ordinal()] = 3;
      }
      catch (NoSuchFieldError noSuchFieldError) {
      }
      propertyOrdinals = ordinals;
  }
  
}
