// Stand-in for AMap's search SDK and its route server: one driving path straight between the two
// points (Location.distanceBetween), driven at a fixed 36 km/h.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RouteSearch {
  static final int OK = 1000;
  static final int INVALID_PARAMETER = 1901;
  static final float METRES_PER_SECOND = 10f;

  public interface OnRouteSearchListener {
    void onBusRouteSearched(BusRouteResult result, int errorCode);
    void onDriveRouteSearched(DriveRouteResult result, int errorCode);
    void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    void onRideRouteSearched(RideRouteResult result, int errorCode);
  }

  public static class FromAndTo {
    final LatLonPoint from;
    final LatLonPoint to;

    public FromAndTo(LatLonPoint from, LatLonPoint to) {
      this.from = from;
      this.to = to;
    }
  }

  public static class DriveRouteQuery {
    final FromAndTo fromAndTo;

    /**
     * Mode, passed-by points, avoid polygons and avoid road are dropped. AMap's search uses them
     * to choose and shape the route.
     */
    public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
        List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
      this.fromAndTo = fromAndTo;
    }
  }

  private OnRouteSearchListener listener;

  public RouteSearch(Context context) {}

  public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

  public void calculateDriveRouteAsyn(DriveRouteQuery query) {
    LatLonPoint from = query.fromAndTo.from;
    LatLonPoint to = query.fromAndTo.to;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!valid(from) || !valid(to)) {
        listener.onDriveRouteSearched(null, INVALID_PARAMETER);
        return;
      }
      float[] metres = new float[1];
      Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), metres);
      DrivePath path = new DrivePath(metres[0], (long) (metres[0] / METRES_PER_SECOND));
      listener.onDriveRouteSearched(new DriveRouteResult(Collections.singletonList(path)), OK);
    });
  }

  private static boolean valid(LatLonPoint p) {
    return Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
  }
}
