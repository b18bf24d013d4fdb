/*
 * Pairs named Android releases with their API level numbers, which getNumero returns.
 */
package fr.pcsoft.wdjava.core.platform;

/** Android versions, with their SDK numbers. */
public enum AndroidVersion {
  FROYO(8),
  GINGERBREAD(9);

  private final int numero;

  AndroidVersion(int numero) {
    this.numero = numero;
  }

  public int getNumero() {
    return numero;
  }
}
