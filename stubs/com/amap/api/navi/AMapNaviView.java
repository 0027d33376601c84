// Stand-in for AMap's navigation SDK: its map view, a plain view here (no AMap renderer).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class AMapNaviView extends View {
  public AMapNaviView(Context context) { super(context); }

  public void onCreate(Bundle savedInstanceState) {}
  public void onResume() {}
  public void onPause() {}
  public void onDestroy() {}
}
