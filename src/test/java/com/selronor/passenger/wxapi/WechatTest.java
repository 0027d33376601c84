/*
 * Checks that answers from WeChat reach the Wechat plugin's Cordova callbacks. The constructor
 * installs a WeChat package through the package manager shadow, and only then builds Host. Each
 * test calls the plugin, then answer() sends a response bundle the way WeChat would and builds the
 * entry activity from the intent that the SDK started. The test then reads the last result sent to
 * the callback.
 */
package com.selronor.passenger.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.selronor.passenger.Host;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The test stands in for WeChat, with the signature that the Open SDK checks. */
@RunWith(RobolectricTestRunner.class)
public class WechatTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final Host host;

  public WechatTest() throws Exception {
    // The signature value is read from the Open SDK's own static field by reflection (get(null),
    // since it is static), so it always matches what the SDK compares.
    Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
    signature.setAccessible(true);
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
    wechat.applicationInfo = new ApplicationInfo();
    wechat.applicationInfo.metaData = new Bundle();
    wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
    shadowOf(app.getPackageManager()).installPackage(wechat);
    host = new Host();
  }

  private Activity answer(Class<? extends Activity> entry, BaseResp resp) {
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = app.getPackageName();
    args.targetClassName = entry.getName();
    args.bundle = new Bundle();
    resp.toBundle(args.bundle);
    // Overriding getPackageName makes the message come from the WeChat package rather than from
    // the app.
    MMessageActV2.send(new ContextWrapper(app) {
      @Override public String getPackageName() { return "com.tencent.mm"; }
    }, args);
    // Takes the intent that MMessageActV2.send just started, so the entry activity receives
    // exactly the SDK's extras.
    Intent intent = shadowOf(app).getNextStartedActivity();
    intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    // setup runs create, start and resume, so the entry activity has handled the intent before the
    // caller checks isFinishing.
    return Robolectric.buildActivity(entry, intent).setup().get();
  }

  @Test
  public void signInAnswerReachesTheCallback() throws Exception {
    Host.Call call = host.exec("Wechat", "sendAuthRequest", "snsapi_userinfo", "s1");
    // NO_RESULT comes first, keeping the callback pending until WeChat answers; statuses are
    // compared as ordinals because getStatus returns an int.
    assertEquals(PluginResult.Status.NO_RESULT.ordinal(), call.last().getStatus());
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.code = "c1";
    // The state matches the "s1" that the request sent.
    resp.state = "s1";
    assertTrue(answer(WXEntryActivity.class, resp).isFinishing());
    JSONObject json = new JSONObject(call.last().getMessage());
    assertEquals("c1", json.getString("code"));
    assertEquals("s1", json.getString("state"));
  }

  @Test
  public void payAnswerReachesTheCallback() throws Exception {
    Host.Call call = host.exec("Wechat", "sendPaymentRequest",
        new JSONObject("{partnerid:p,prepayid:q,noncestr:n,timestamp:1,sign:s}"));
    assertEquals(PluginResult.Status.NO_RESULT.ordinal(), call.last().getStatus());
    // A PayResp left empty has errCode 0, which the test expects to end in OK.
    answer(WXPayEntryActivity.class, new PayResp());
    assertEquals(PluginResult.Status.OK.ordinal(), call.last().getStatus());
  }
}
