// Stand-in for AMap's location SDK: the client's options; only once and interval are acted on.
package com.amap.api.location;

public class AMapLocationClientOption {
  public enum AMapLocationMode { Hight_Accuracy }
  public enum AMapLocationProtocol { HTTPS }

  boolean onceLocation;
  long interval = 2000;

  public void setLocationMode(AMapLocationMode mode) {}
  public void setOnceLocation(boolean once) { onceLocation = once; }
  public void setInterval(long millis) { interval = millis; }
  public void setNeedAddress(boolean need) {}
  public void setWifiScan(boolean scan) {}
  public void setLocationCacheEnable(boolean enable) {}
  public static void setLocationProtocol(AMapLocationProtocol protocol) {}
}
