// Stand-in for AMap's navigation SDK: plans a driving route when the points are in the valid range
// and keeps the type of guidance started; gives no guidance.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class AMapNavi {
  static final int INVALID_POINT = 3;
  private static AMapNavi instance;

  private final List<AMapNaviListener> listeners = new ArrayList<>();
  private int naviType = -1;

  public static AMapNavi getInstance(Context context) {
    if (instance == null) {
      instance = new AMapNavi();
    }
    return instance;
  }

  public void addAMapNaviListener(AMapNaviListener listener) { listeners.add(listener); }

  public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
    boolean valid = Stream.of(from, to).flatMap(List::stream)
        .allMatch(p -> Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180);
    // Listeners are told at once, inside this call, unlike AMap, which plans the route in the
    // background and reports later.
    for (AMapNaviListener listener : listeners) {
      if (valid) {
        listener.onCalculateRouteSuccess(new int[] {0});
      } else {
        listener.onCalculateRouteFailure(INVALID_POINT);
      }
    }
    return valid;
  }

  public boolean startNavi(int naviType) {
    this.naviType = naviType;
    return true;
  }

  public int getNaviType() { return naviType; }

  public void stopNavi() { naviType = -1; }

  public void destroy() { instance = null; }
}
