/*
 * Wraps AMap's navigation view in an activity and passes each lifecycle call on to it. The shared
 * AMapNavi instance gets this activity as its listener before the route is asked for, so the
 * answer cannot arrive unheard. That answer comes back through the two listener methods, and
 * onDestroy stops guidance before destroying the navigator.
 */
package com.selronor.wzhua.amap;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Collections;
import java.util.List;

/**
 * Navigation screen of AMap.startNavigation: plans the driving route between the extras' points and
 * starts guidance of type NavType (1 GPS, 2 simulated), or closes when no route can be planned.
 */
public class AMapActivity extends Activity implements AMapNaviListener {

  private AMapNaviView mNaviView;
  private AMapNavi mNavi;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mNaviView = new AMapNaviView(this);
    setContentView(mNaviView);
    mNaviView.onCreate(savedInstanceState);
    mNavi = AMapNavi.getInstance(getApplicationContext());
    mNavi.addAMapNaviListener(this);
    // Strategy 0 is AMap's default for driving.
    mNavi.calculateDriveRoute(point("NaviStartLat", "NaviStartLng"), point("NaviEndLat", "NaviEndLng"), null, 0);
  }

  /**
   * Reads one point from two string extras. A missing extra makes Double.parseDouble throw a
   * NullPointerException, and text that is not a number makes it throw a NumberFormatException,
   * both inside onCreate.
   */
  private List<NaviLatLng> point(String lat, String lng) {
    return Collections.singletonList(new NaviLatLng(Double.parseDouble(getIntent().getStringExtra(lat)),
        Double.parseDouble(getIntent().getStringExtra(lng))));
  }

  @Override
  public void onCalculateRouteSuccess(int[] routeIds) {
    // For example, a NavType extra of "2" gives startNavi(2).
    mNavi.startNavi(Integer.parseInt(getIntent().getStringExtra("NavType")));
  }

  @Override
  public void onCalculateRouteFailure(int errorCode) {
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mNaviView.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mNaviView.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mNaviView.onDestroy();
    mNavi.stopNavi();
    mNavi.destroy();
  }
}
