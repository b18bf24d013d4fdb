/*
 * A mutable position whose boxed coordinates start at 0.0 and whose timestamp starts at the time
 * of creation; isValid checks only the coordinate ranges.
 */
package fr.pcsoft.wdjava.geo;

import fr.pcsoft.wdjava.core.WDObjet;

import java.util.Calendar;

/**
 * A position on the earth: latitude and longitude in degrees, altitude in metres, and when it was taken.
 */
public class WDGeoPosition extends WDObjet {
  private Double latitude = 0.0;
  private Double longitude = 0.0;
  private Double altitude = 0.0;
  /**
   * The field is final but the Calendar is mutable: setTimestamp changes it in place, and
   * getTimestamp returns this same object.
   */
  private final Calendar timestamp = Calendar.getInstance();

  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public Double getAltitude() {
    return altitude;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
  }

  public Calendar getTimestamp() {
    return timestamp;
  }

  /** The time in milliseconds since 1970, as text. */
  public void setTimestamp(String millis) {
    timestamp.setTimeInMillis(Long.parseLong(millis));
  }

  public boolean isValid() {
    // Latitude 91 fails and the default 0.0, 0.0 passes; NaN fails, because every comparison with
    // NaN is false.
    return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
  }
}
