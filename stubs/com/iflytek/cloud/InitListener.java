// Stand-in for iFlytek's speech SDK: told when the synthesizer is ready (the code passes none).
package com.iflytek.cloud;

public interface InitListener {}
