/* Stand-in for the jsbridge library (not served by any registry here): handles one page message. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
