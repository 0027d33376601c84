// Stand-in for AMap's location SDK: fixes come from Android's LocationManager (GPS provider).
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient implements LocationListener {
  static final int NO_PERMISSION = 12;

  private final Context context;
  private final LocationManager manager;
  private AMapLocationListener listener;
  private AMapLocationClientOption option;

  public AMapLocationClient(Context context) {
    this.context = context;
    manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

  public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

  public void startLocation() {
    if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      listener.onLocationChanged(new AMapLocation(new Location(LocationManager.GPS_PROVIDER), NO_PERMISSION));
      return;
    }
    manager.removeUpdates(this);
    // An option must have been set, or this throws; AMap's client falls back to its default
    // options instead.
    if (option.onceLocation) {
      manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
    } else {
      manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, this, Looper.getMainLooper());
    }
  }

  public void stopLocation() { manager.removeUpdates(this); }

  public void onDestroy() {
    stopLocation();
    listener = null;
  }

  @Override
  public void onLocationChanged(Location location) {
    listener.onLocationChanged(new AMapLocation(location, 0));
  }
}
