/*
 * Drives the AMap plugin through Host and asserts on what it sends to its callbacks: how many
 * results, their statuses, keep-callback flags and message text. Location fixes are fed through
 * Robolectric's LocationManager shadow, and the main looper is idled so that plugin callbacks run
 * before each check. Route, navigation and speech tests read the extras, navigator state and
 * TextToSpeech shadow that the plugin leaves behind.
 */
package com.selronor.wzhua.amap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNavi;
import com.amap.api.services.route.DriveRouteResult;
import com.selronor.passenger.Host;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AMapTest {
  private final Host host = new Host();

  private Location fix(double lat, double lng, float speed) {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lng);
    l.setSpeed(speed);
    // Robolectric's SystemClock.sleep advances its clock without waiting, so each fix is 5 s after
    // the one before. The time stamps are taken after that step.
    SystemClock.sleep(5000);
    l.setTime(System.currentTimeMillis());
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(host.activity.getSystemService(LocationManager.class)).simulateLocation(l);
    shadowOf(host.activity.getMainLooper()).idle();
    return l;
  }

  private void grant() {
    shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  @Test
  public void hostLoadsAMapByServiceName() throws Exception {
    assertTrue(host.plugin("AMap") instanceof AMap);
    // An unknown action leaves execute returning false.
    assertFalse(host.exec("AMap", "noSuchAction").handled);
  }

  @Test
  public void startLocationOnceSendsOneFixOrError12() throws Exception {
    Host.Call call = host.exec("AMap", "startLocation", "0");
    // Without the fine-location permission, the first result is an ERROR whose message is "12".
    assertEquals(PluginResult.Status.ERROR.ordinal(), call.sent.get(0).getStatus());
    assertEquals("12", call.sent.get(0).getMessage());
    grant();
    call = host.exec("AMap", "startLocation", "0");
    Location l = fix(39.909, 116.397, 3);
    fix(39.91, 116.4, 3);
    // Two results after two fixes: the last one carries the first fix, and the second fix adds
    // nothing. Empty address fields and a speed of 3 appear as shown.
    assertEquals(2, call.sent.size());
    assertTrue(call.last().getKeepCallback());
    assertEquals("{\"latitude\":39.909,\"longitude\":116.397,\"address\":\"\",\"city\":\"\",\"cityCode\":\"\","
        + "\"speed\":3,\"time\":" + l.getTime() + "}", call.last().getMessage());
  }

  @Test
  public void startLocationRepeatsUntilStopped() throws Exception {
    grant();
    host.exec("AMap", "stopLocation");
    Host.Call call = host.exec("AMap", "startLocation", "5");
    fix(39.909, 116.397, 3);
    fix(39.91, 116.4, 3);
    // With an interval, both fixes arrive, making three results. After stopLocation the count
    // stays at 3.
    assertEquals(3, call.sent.size());
    host.exec("AMap", "stopLocation");
    fix(39.92, 116.41, 3);
    assertEquals(3, call.sent.size());
  }

  @Test
  public void recordingSumsMovingFixes() throws Exception {
    grant();
    host.exec("AMap", "startRecord");
    host.exec("AMap", "startLocation", "1");
    Location a = fix(39.909, 116.397, 5);
    Host.Call distance = host.exec("AMap", "getDistance");
    Location b = fix(39.919, 116.407, 5);
    fix(39.95, 116.5, 0);
    // distance gets three results. The second follows fix b and lies within 5 m of
    // a.distanceTo(b). The stationary fix, with speed 0, repeats the same total.
    assertEquals(3, distance.sent.size());
    assertEquals(a.distanceTo(b), Float.parseFloat(distance.sent.get(1).getMessage()), 5);
    assertEquals(distance.sent.get(1).getMessage(), distance.last().getMessage());
    host.exec("AMap", "stopRecord");
    fix(39.93, 116.42, 5);
    assertEquals(3, distance.sent.size());
    host.exec("AMap", "startRecord");
    fix(39.94, 116.43, 5);
    // After stopRecord no fix reaches distance. startRecord then restarts the sum, so the next fix
    // reports "0.0".
    assertEquals("0.0", distance.last().getMessage());
  }

  @Test
  public void calcNavInfoAnswersTheDrivingPath() throws Exception {
    // Arguments are start longitude, start latitude, end longitude, end latitude, then a mode.
    Host.Call call = host.exec("AMap", "calcNavInfo", "116.397", "39.909", "121.473", "31.23", "0");
    shadowOf(host.activity.getMainLooper()).idle();
    float[] metres = new float[1];
    Location.distanceBetween(39.909, 116.397, 31.23, 121.473, metres);
    JSONObject json = new JSONObject(call.last().getMessage());
    assertEquals((int) metres[0], json.getInt("distance"));
    // The duration the test expects is distance divided by 10, e.g. 10,000 m gives 1,000 s.
    assertEquals((int) (metres[0] / 10), json.getInt("duration"));
    // A latitude of 95 is out of range, so the search fails and the callback gets ERROR.
    Host.Call none = host.exec("AMap", "calcNavInfo", "116.397", "39.909", "121.473", "95", "0");
    shadowOf(host.activity.getMainLooper()).idle();
    assertEquals(PluginResult.Status.ERROR.ordinal(), none.last().getStatus());
    ((AMap) host.plugin("AMap")).new SelroNorRoute().onDriveRouteSearched(new DriveRouteResult(Arrays.asList()), 1000);
    // A new SelroNorRoute on the same plugin, given an empty path list with code 1000, still
    // answers none's callback, as a third result holding the plugin's no-path message.
    assertEquals(3, none.sent.size());
    assertEquals("找不到行驶路径", none.last().getStrMessage());
  }

  @Test
  public void startNavigationPlansAndGuides() throws Exception {
    String[] args = {"116.397", "39.909", "121.473", "31.23", "2"};
    host.exec("AMap", "startNavigation", (Object[]) args);
    // The navigation activity may be started after exec returns, so the test waits for it.
    host.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
    Intent intent = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(AMapActivity.class.getName(), intent.getComponent().getClassName());
    int i = 0;
    // The extras keep the argument order: longitudes before latitudes.
    for (String key : new String[] {"NaviStartLng", "NaviStartLat", "NaviEndLng", "NaviEndLat", "NavType"}) {
      assertEquals(args[i++], intent.getStringExtra(key));
    }
    ActivityController<AMapActivity> nav = Robolectric.buildActivity(AMapActivity.class, intent).setup();
    // The navigator holds type 2, the last argument, which shows that route success started
    // guidance.
    assertEquals(2, AMapNavi.getInstance(host.activity).getNaviType());
    assertFalse(nav.get().isFinishing());
    nav.pause().stop().destroy();

    intent.putExtra("NaviEndLat", "95");
    assertTrue(Robolectric.buildActivity(AMapActivity.class, intent).setup().get().isFinishing());
    // The earlier destroy left no navigator. The failed route never calls startNavi, so the new
    // instance still reports -1.
    assertEquals(-1, AMapNavi.getInstance(host.activity).getNaviType());
  }

  @Test
  public void startSpeakSpeaksEachText() throws Exception {
    Host.Call first = host.exec("AMap", "startSpeak", "前方路口右转");
    host.await(() -> !first.sent.isEmpty());
    // The first text was asked for before the engine reported ready, and onInit is fired by hand.
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    Host.Call second = host.exec("AMap", "startSpeak", "直行");
    host.await(() -> !second.sent.isEmpty());
    assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
    // The same TextToSpeech is reused, and both texts are spoken in order, so the text held back
    // before onInit was not lost.
    assertEquals(Arrays.asList("前方路口右转", "直行"), shadowOf(tts).getSpokenTextList());
    assertEquals(PluginResult.Status.NO_RESULT.ordinal(), second.last().getStatus());
    // Each startSpeak answers NO_RESULT and keeps the callback.
    assertTrue(second.last().getKeepCallback());
  }
}
