// Stand-in for AMap's location SDK: a fix; the address parts, which AMap's servers fill, stay empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
  int errorCode;

  AMapLocation(Location location, int errorCode) {
    super(location);
    this.errorCode = errorCode;
  }

  public int getErrorCode() { return errorCode; }
  public String getDistrict() { return ""; }
  public String getStreet() { return ""; }
  public String getStreetNum() { return ""; }
  public String getPoiName() { return ""; }
  public String getCity() { return ""; }
  public String getCityCode() { return ""; }
}
