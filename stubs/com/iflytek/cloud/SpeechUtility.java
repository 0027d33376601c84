// Stand-in for iFlytek's speech SDK: its set-up; the app id is not checked.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
  public static SpeechUtility createUtility(Context context, String params) {
    return new SpeechUtility();
  }
}
