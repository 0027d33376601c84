package com.selronor.passenger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selronor.wzhua.amap.AMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
  @Test
  public void mainActivityLoadsAMapByServiceName() throws Exception {
    Host host = new Host();
    assertTrue(host.plugin("AMap") instanceof AMap);
    assertFalse(host.exec("AMap", "noSuchAction", "[]").handled);
  }
}
