/*
 * Gives a Cordova web app location tracking, trip distance recording, driving route estimates,
 * navigation launch and text-to-speech. execute sends each action name to a private method, which
 * mostly stores the callback and answers NO_RESULT with keep set, so the callback stays open. The
 * inner SelroNorLocation listener uses the outer locationClient, locationOption, locationCallback
 * and distanceCallback to push every fix and, while recording, the running distance. The inner
 * SelroNorRoute listener answers the routeCallback stored by calcNavInfo once per search. Distance
 * totals reach JavaScript only after getDistance has stored distanceCallback.
 */
package com.selronor.wzhua.amap;

import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMap extends CordovaPlugin {

  private Context context;
  /**
   * Created lazily by SelroNorLocation.startLocation and reused until onDestroy clears it.
   */
  private AMapLocationClient locationClient = null;
  private AMapLocationClientOption locationOption = null;
  /**
   * Each of these is replaced by the latest call of its action and read later by the inner
   * listeners, so only the most recent JavaScript callback gets results.
   */
  private CallbackContext locationCallback = null;
  private CallbackContext distanceCallback = null;
  private CallbackContext routeCallback = null;

  private SelroNorLocation sbLocation = new SelroNorLocation();

  private SelroNorRoute sbRoute = new SelroNorRoute();

  private SpeechSynthesizer mTts = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    // The application context is used for location, route search and speech, so those objects hold
    // no reference to the activity.
    context = this.cordova.getActivity().getApplicationContext();
    super.initialize(cordova, webView);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The location client and the speech synthesizer are released; route search stays as it is.
    if (null != locationClient) {
      locationClient.onDestroy();
      // Clearing both lets a later startLocation build a fresh client and option.
      locationClient = null;
      locationOption = null;
    }
    if (null != mTts) {
      mTts.destroy();
    }
  }

  @Override
  public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    if (action.equals("startLocation")) {
      // Location starts on the UI thread; a bad or missing interval is answered with an error.
      this.cordova.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            try {
              String interval = args.getString(0);
              startLocation(interval, callbackContext);
            } catch (Exception e) {  
              callbackContext.error(e.getMessage());
            }
        }
      });
    } else if (action.equals("startRecord")) {
      startRecord(callbackContext);
    } else if (action.equals("stopRecord")) {
      stopRecord(callbackContext);
    } else if (action.equals("getDistance")) {
      getDistance(callbackContext);
    } else if (action.equals("stopLocation")) {
      stopLocation(callbackContext);
    } else if (action.equals("startNavigation")) {
      // Builds the navigation intent on a Cordova pool thread rather than the WebView thread.
      this.cordova.getThreadPool().execute(new Runnable() {
        @Override
        public void run() {
            startNavigation(args, callbackContext);
        }
      });
    } else if (action.equals("calcNavInfo")) {
      // Runs on the calling thread; the route itself arrives later through SelroNorRoute's listener
      // using routeCallback.
      calcNavInfo(args, callbackContext);
    } else if (action.equals("startSpeak")) {
      this.cordova.getThreadPool().execute(new Runnable() {
        @Override
        public void run() {
            try {
              String msg = args.getString(0);
              startSpeak(msg, callbackContext);
            } catch (Exception e) {
              callbackContext.error(e.getMessage());
            }
        }
      });
    } else {
      // Returning false makes Cordova report the action as unknown; every other branch returns
      // true before its work finishes.
      return false;
    }
    return true;
  }

  private void startSpeak(String speak, CallbackContext callbackContext) {
      // The speech utility and synthesizer are made once, on the first request, and reused by
      // later calls.
      if( mTts == null ){
        SpeechUtility.createUtility(context, "appid=" +"YOUR_IFLYTEK_APP_ID");
        // 创建合成对象。
        mTts = SpeechSynthesizer.createSynthesizer(context, null);
        // Clearing "params" first resets any earlier settings before the cloud engine, voice,
        // speed and volume are set.
        mTts.setParameter("params", null);
        mTts.setParameter("engine_type", "cloud");
        mTts.setParameter("voice_name", "xiaoyan");
        mTts.setParameter("speed", "50");
        mTts.setParameter("volume", "100");
      }
      mTts.startSpeaking(speak, null);
      // NO_RESULT with keep set fires no JavaScript callback but leaves it registered; the start,
      // stop and record actions below answer the same way.
      PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
      r.setKeepCallback(true);
      callbackContext.sendPluginResult(r);
  }

  private void startRecord(CallbackContext callbackContext) {
    sbLocation.startRecord(); 
    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
    r.setKeepCallback(true);
    callbackContext.sendPluginResult(r);
  }

  private void stopRecord(CallbackContext callbackContext) {
    sbLocation.stopRecord(); 
    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
    r.setKeepCallback(true);
    callbackContext.sendPluginResult(r);
  }

  private void getDistance(CallbackContext callbackContext) {
    // Stored so returnDistance can push the running total on every later fix while recording.
    distanceCallback = callbackContext;
    sbLocation.getDistance(); 
    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
    r.setKeepCallback(true);
    callbackContext.sendPluginResult(r);
  }

  private void startLocation(String interval, CallbackContext callbackContext) {
    // A non-numeric interval makes parseInt throw inside startLocation; the Runnable in execute
    // catches it and sends the message as an error.
    locationCallback = callbackContext;
    sbLocation.startLocation(interval , context);
    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
    r.setKeepCallback(true);
    callbackContext.sendPluginResult(r);
  }

  private void stopLocation(CallbackContext callbackContext) {
    sbLocation.stopLocation();
    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
    r.setKeepCallback(true);
    callbackContext.sendPluginResult(r);
  }

  private void startNavigation(JSONArray args, CallbackContext callbackContext) {
    try {
      Intent intent = new Intent();
      intent.setClass(this.cordova.getActivity().getApplicationContext(), AMapActivity.class);
      // Arguments arrive in the order start lng, start lat, end lng, end lat, type, and are passed
      // on as strings.
      intent.putExtra("NaviStartLng", args.getString(0));
      intent.putExtra("NaviStartLat", args.getString(1));
      intent.putExtra("NaviEndLng", args.getString(2));
      intent.putExtra("NaviEndLat", args.getString(3));
      intent.putExtra("NavType", args.getString(4));
      // Request code 100 with this plugin as receiver routes the activity's result back to this
      // plugin.
      cordova.startActivityForResult(this, intent, 100);
    } catch(Exception e) {
      e.printStackTrace();
      callbackContext.error(e.getMessage());
    }
  }

  private void calcNavInfo(JSONArray args, CallbackContext callbackContext) {
    routeCallback = callbackContext;
    try {
      // The longitude-first argument order is swapped here into the latitude-first order that calc
      // expects.
      double NaviStartLng = Double.valueOf(args.getString(0));
      double NaviStartLat = Double.valueOf(args.getString(1));
      double NaviEndLng = Double.valueOf(args.getString(2));
      double NaviEndLat = Double.valueOf(args.getString(3));
      // Used as the strategy of the drive route query in SelroNorRoute.calc.
      int mode = Integer.valueOf(args.getString(4));
      sbRoute.calc(NaviStartLat, NaviStartLng, NaviEndLat, NaviEndLng, mode);
    } catch(Exception e) {
      callbackContext.error(e.getMessage());
    }
    // This NO_RESULT is sent whether or not parsing failed.
    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
    r.setKeepCallback(true);
    callbackContext.sendPluginResult(r);
  }

  /**
   * Receives fixes from the location client and keeps a distance total that grows only while
   * recording is on.
   */
  public class SelroNorLocation implements AMapLocationListener{
    double DEF_PI = 3.14159265359; // PI
    double DEF_2PI = 6.28318530712; // 2*PI
    double DEF_PI180 = 0.01745329252; // PI/180.0
    /**
     * In metres, so GetShortDistance returns metres.
     */
    double DEF_R = 6370693.5; // radius of earth

    /**
     * lastLat and lastLng at 0.0 mean no earlier point is stored yet.
     */
    private boolean isRecord = false;
    double lastLat = 0.0;
    double lastLng = 0.0;
    double distance = 0.0;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
      // A null fix is dropped without any message.
      if (amapLocation != null) {
        if (amapLocation.getErrorCode() == 0) {
          returnLocation(amapLocation);
          returnDistance(amapLocation);
        } else {
          // The error result carries the numeric error code and keeps the callback open, so later
          // fixes still arrive.
          PluginResult r = new PluginResult(PluginResult.Status.ERROR, amapLocation.getErrorCode());
          r.setKeepCallback(true);
          locationCallback.sendPluginResult(r);
        }
      }
    }

    public void startLocation(String interval, Context context) {
      if (null == locationClient)  {
        locationClient = new AMapLocationClient(context);
      }

      // The option and listener are set only when the option is first created, so the interval
      // from the first call stays until onDestroy clears the option.
      if (null == locationOption) {
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        // The interval is in seconds: "5" gives 5000 ms between fixes, and "0" asks for one single
        // fix.
        int intervalNum = Integer.parseInt(interval);
        if (intervalNum == 0) {
          locationOption.setOnceLocation(true);
        } else {
          locationOption.setOnceLocation(false);
          locationOption.setInterval(intervalNum * 1000);
        }

        locationOption.setNeedAddress(true);
        // This setter is static, so it sets the protocol for every client, not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        locationOption.setWifiScan(true);
        locationOption.setLocationCacheEnable(true);
      }

      locationClient.setLocationOption(locationOption);
      locationClient.startLocation();
    }

    public void stopLocation() {
      if (null != locationClient) {
        locationClient.stopLocation();
      }
    }

    public void startRecord() {
      isRecord = true;
      // Restarting the record zeroes the total and forgets the old point.
      distance = 0.0;
      lastLat = 0.0;
      lastLng = 0.0;
    }

    public void stopRecord() {
      isRecord = false;
    }

    public void getDistance() {
    }

    public void returnLocation(AMapLocation amapLocation) {
      Double lat = amapLocation.getLatitude();
      Double lng = amapLocation.getLongitude();
      // Each part is joined with no separator.
      String address = amapLocation.getDistrict() + amapLocation.getStreet() +  amapLocation.getStreetNum() + amapLocation.getPoiName();
      String city = amapLocation.getCity();
      String cityCode = amapLocation.getCityCode();
      float speed = amapLocation.getSpeed();
      long time = amapLocation.getTime();

      JSONObject jsonLocation = new JSONObject();
      try {
        jsonLocation.put("latitude", lat);
        jsonLocation.put("longitude", lng);
        jsonLocation.put("address", address);
        jsonLocation.put("city", city);
        jsonLocation.put("cityCode", cityCode);
        jsonLocation.put("speed", speed);
        jsonLocation.put("time", time);
      } catch (JSONException e) {
        // If building the JSON fails, an OK result with a null payload is still sent.
        jsonLocation = null;
        e.printStackTrace();
      }
      PluginResult r = new PluginResult(PluginResult.Status.OK, jsonLocation);
      r.setKeepCallback(true);
      locationCallback.sendPluginResult(r);
    }

    public void returnDistance(AMapLocation amapLocation) {
      if (isRecord) {
        // Fixes with zero speed neither add distance nor move the stored point, so standing still
        // adds no drift.
        if (amapLocation.getSpeed() > 0.0) {
          Double lat = amapLocation.getLatitude();
          Double lng = amapLocation.getLongitude();

          // The first moving fix after startRecord only seeds the stored point; a stored
          // coordinate of exactly zero also counts as no point yet.
          if (0 != lastLat && 0 != lastLng) {
            double dis = GetShortDistance(lastLng, lastLat ,lng ,lat);
            distance += dis;
          }

          lastLat = lat;
          lastLng = lng;
        }
        // The total is sent on every fix while recording, moving or not, after getDistance.
        PluginResult r = new PluginResult(PluginResult.Status.OK, (float)distance);
        r.setKeepCallback(true);
        if (null != distanceCallback) {
          distanceCallback.sendPluginResult(r);
        }
      }
    }

    // 两点间的距离
    private double GetShortDistance(double lon1, double lat1, double lon2, double lat2) 
    { 
        double ew1, ns1, ew2, ns2; 
        double dx, dy; 
        // 角度转换为弧度 
        ew1 = lon1 * DEF_PI180; 
        ns1 = lat1 * DEF_PI180; 
        ew2 = lon2 * DEF_PI180; 
        ns2 = lat2 * DEF_PI180; 
        // 经度差 
        dx = ew1 - ew2; 
        // 若跨东经和西经180 度，进行调整 
        if (dx > DEF_PI) 
            dx = DEF_2PI - dx; 
        else if (dx < -DEF_PI) 
            dx = DEF_2PI + dx; 
        // The east-west span is scaled by the cosine of the first point's latitude, which in
        // returnDistance is the older stored point.
        dx = DEF_R * Math.cos(ns1) * dx; 
        dy = DEF_R * (ns1 - ns2); 
        // 勾股定理求斜边长 
        return Math.sqrt(dx * dx + dy * dy); 
    } 
  }

  /**
   * Runs driving route searches and reports the distance and duration of the first path found.
   */
  public class SelroNorRoute implements RouteSearch.OnRouteSearchListener{

    private RouteSearch mRouteSearch = null;

    public void init() {
      mRouteSearch = new RouteSearch(context);
      mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * The RouteSearch and its listener are made on the first call and reused after that.
     */
    public void calc(double fromLat, double fromLng, double toLat, double toLng, int mode) {
      if (null == mRouteSearch) {
        init();
      }

      LatLonPoint fromPoint = new LatLonPoint(fromLat, fromLng);
      LatLonPoint toPoint = new LatLonPoint(toLat, toLng);
      RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);

      // Only driving queries are issued, so only onDriveRouteSearched ever has work to do.
      RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,null, null, "");
      mRouteSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
      // Only rCode 1000 counts as success; any other code, a null result or an empty path list all
      // send the same error text.
      if (rCode == 1000) {
        if(result != null && result.getPaths() != null) {
          if (result.getPaths().size() > 0) {
            DrivePath drivePath = result.getPaths().get(0);
            // Distance and duration are truncated to whole numbers.
            int distance = (int)drivePath.getDistance();
            int duration = (int)drivePath.getDuration();
            JSONObject jsonRoute = new JSONObject();
            try {
              jsonRoute.put("distance", distance);
              jsonRoute.put("duration", duration);
            } catch (JSONException e) {
              jsonRoute = null;
              e.printStackTrace();
            }
            // success and error do not keep the callback, so each calcNavInfo call gets exactly
            // one route answer.
            routeCallback.success(jsonRoute);
          } else {
            routeCallback.error("找不到行驶路径");
          }
        } else {
          routeCallback.error("找不到行驶路径");
        }
      } else {
        routeCallback.error("找不到行驶路径");
      }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }
  }
}
