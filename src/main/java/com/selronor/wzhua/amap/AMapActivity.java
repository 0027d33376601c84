package com.selronor.wzhua.amap;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Collections;

/**
 * Navigation screen started by AMap.startNavigation: plans the driving route from the extras' start
 * to end point and starts guidance of the NavType given (1 GPS, 2 simulated); closes when no route
 * can be planned. Nothing is answered to JavaScript.
 */
public class AMapActivity extends Activity implements AMapNaviListener {

  private AMapNaviView mNaviView;
  private AMapNavi mNavi;
  private int navType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mNaviView = new AMapNaviView(this);
    setContentView(mNaviView);
    mNaviView.onCreate(savedInstanceState);

    navType = Integer.parseInt(getIntent().getStringExtra("NavType"));
    NaviLatLng start = point("NaviStartLat", "NaviStartLng");
    NaviLatLng end = point("NaviEndLat", "NaviEndLng");
    mNavi = AMapNavi.getInstance(getApplicationContext());
    mNavi.addAMapNaviListener(this);
    // Strategy 0: AMap's default driving strategy.
    mNavi.calculateDriveRoute(Collections.singletonList(start), Collections.singletonList(end), null, 0);
  }

  private NaviLatLng point(String lat, String lng) {
    return new NaviLatLng(Double.parseDouble(getIntent().getStringExtra(lat)),
        Double.parseDouble(getIntent().getStringExtra(lng)));
  }

  @Override
  public void onCalculateRouteSuccess(int[] routeIds) {
    mNavi.startNavi(navType);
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
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mNaviView.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mNaviView.onDestroy();
    mNavi.stopNavi();
    mNavi.destroy();
  }
}
