package com.oblerix.sanrenxing.callback;

public interface ProlongKeyCallBack {
    /**
     * Delivers an int tag together with a password string in one call.
     */
    void myXuanZeResult(int tag, String pwd);
}
