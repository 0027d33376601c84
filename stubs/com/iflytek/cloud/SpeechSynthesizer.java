// Stand-in for iFlytek's speech SDK: speaks through Android's TextToSpeech. "speed" and "volume"
// (0 to 100, speed 50 the normal rate) are acted on; the other parameters are only kept.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer implements TextToSpeech.OnInitListener {
  private final Map<String, String> params = new HashMap<>();
  private final List<String> pending = new ArrayList<>();
  private final TextToSpeech tts;
  private boolean ready;

  private SpeechSynthesizer(Context context) {
    tts = new TextToSpeech(context, this);
  }

  /**
   * Neither this listener nor the one given to startSpeaking is ever called here. iFlytek's SDK
   * reports set-up and speaking progress through them.
   */
  public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
    return new SpeechSynthesizer(context);
  }

  public boolean setParameter(String key, String value) {
    params.put(key, value);
    return true;
  }

  public synchronized int startSpeaking(String text, SynthesizerListener listener) {
    if (ready) {
      speak(text);
    } else {
      pending.add(text);
    }
    return 0;
  }

  @Override
  public synchronized void onInit(int status) {
    ready = status == TextToSpeech.SUCCESS;
    if (ready) {
      pending.forEach(this::speak);
    }
    pending.clear();
  }

  public void destroy() { tts.shutdown(); }

  private void speak(String text) {
    tts.setSpeechRate(number("speed", 50) / 50f);
    Bundle bundle = new Bundle();
    bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number("volume", 100) / 100f);
    tts.speak(text, TextToSpeech.QUEUE_ADD, bundle, null);
  }

  private int number(String key, int normal) {
    String value = params.get(key);
    return value == null ? normal : Integer.parseInt(value);
  }
}
