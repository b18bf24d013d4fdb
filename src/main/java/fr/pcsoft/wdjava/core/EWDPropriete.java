/*
 * Names the properties that WDCodeBarres.getProp answers, one value for each.
 */
package fr.pcsoft.wdjava.core;

/**
 * The properties that the media objects answer.
 */
public enum EWDPropriete {
  PROP_TYPECODEBARRES,
  PROP_TYPECONTENU,
  PROP_VALEURBRUTE
}
