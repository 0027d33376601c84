// Stand-in for iFlytek's speech SDK: told how speaking goes (the code passes none).
package com.iflytek.cloud;

public interface SynthesizerListener {}
