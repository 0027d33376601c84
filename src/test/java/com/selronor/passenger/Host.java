/*
 * Builds MainActivity through Robolectric's full lifecycle so Cordova loads its plugins, then
 * calls a plugin's execute directly. The call is given a Call context that records every
 * PluginResult, so tests read the sent list afterwards. await lets main-thread work run before
 * those reads.
 */
package com.selronor.passenger;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** The app as Cordova starts it; each call keeps what JavaScript is sent. */
public class Host {
  public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  public CordovaPlugin plugin(String service) throws Exception {
    // appView is read by reflection, from the class that declares it.
    Field appView = CordovaActivity.class.getDeclaredField("appView");
    appView.setAccessible(true);
    return ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin(service);
  }

  public Call exec(String service, String action, Object... args) throws Exception {
    Call call = new Call();
    // The varargs become the JSONArray of arguments; handled keeps execute's return, which is
    // false for an unknown action.
    call.handled = plugin(service).execute(action, new JSONArray(args), call);
    return call;
  }

  /** Runs the main thread until done, ten seconds at most. */
  public void await(BooleanSupplier done) throws Exception {
    // The loop runs 1000 rounds with 10 ms sleeps, so about ten seconds. If done never holds, it
    // returns quietly and leaves the check to the caller's asserts.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(activity.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  public static class Call extends CallbackContext {
    /**
     * A thread-safe list, so a result sent off the main thread can be added while the test reads
     * it.
     */
    public final List<PluginResult> sent = new CopyOnWriteArrayList<>();
    public boolean handled;

    Call() { super("callback", null); }

    @Override
    public void sendPluginResult(PluginResult result) { sent.add(result); }

    /**
     * With nothing sent yet, this throws IndexOutOfBoundsException.
     */
    public PluginResult last() { return sent.get(sent.size() - 1); }
  }
}
