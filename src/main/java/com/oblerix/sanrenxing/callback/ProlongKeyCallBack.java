package com.oblerix.sanrenxing.callback;

public interface ProlongKeyCallBack {
    /**
     * Delivers an int tag together with the chosen key id in one call.
     */
    void myXuanZeResult(int tag, String keyId);
}
