/*
 * Groups model name strings under one constant each; DeviceCapabilities.isModel compares them with
 * Build.MODEL.
 */
package fr.pcsoft.wdjava.core.utils;

/**
 * Devices that need their own handling, with their model names.
 */
public enum DeviceModel {
  COOLPIX_S800C("COOLPIX S800c"),
  GALAXY_S4("GT-I9500", "GT-I9505", "GT-I9506", "SGH-I337", "SGH-M919", "SCH-I545", "SPH-L720");

  final String[] models;

  DeviceModel(String... models) {
    this.models = models;
  }
}
