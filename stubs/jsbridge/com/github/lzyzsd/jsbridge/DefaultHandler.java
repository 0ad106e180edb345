/*
 * Stand-in for the jsbridge library (not served by any registry here): the handler for page
 * messages that name no registered handler; it answers that no handler took the message.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
