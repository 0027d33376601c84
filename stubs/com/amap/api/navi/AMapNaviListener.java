// Stand-in for AMap's navigation SDK: told how route planning ended.
package com.amap.api.navi;

public interface AMapNaviListener {
  void onCalculateRouteSuccess(int[] routeIds);
  void onCalculateRouteFailure(int errorCode);
}
