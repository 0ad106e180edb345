/* Stand-in for the jsbridge library (not served by any registry here): sends an answer back to the page. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
