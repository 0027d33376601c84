// Stand-in for AMap's location SDK: the listener that fixes are handed to.
package com.amap.api.location;

public interface AMapLocationListener {
  void onLocationChanged(AMapLocation location);
}
