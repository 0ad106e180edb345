/*
 * Stand-in for the jsbridge library's BridgeWebView (not served by any registry here): a WebView
 * that keeps the registered handlers. The page sends a message with
 * {@code window.AndroidBridge.callHandler(handlerName, data)}; it reaches {@link #receive} on the
 * main thread, which calls the handler of that name (or the default handler). A handler's answer
 * goes back to the page as {@code window.bridgeCallback(handlerName, answer)} when the page has
 * that function.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callHandler(final String handlerName, final String data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        receive(handlerName, data);
                    }
                });
            }
        }, "AndroidBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** A message from the page, as the page's callHandler delivers it (call on the main thread). */
    public void receive(final String handlerName, String data) {
        BridgeHandler handler = handlers.containsKey(handlerName) ? handlers.get(handlerName) : defaultHandler;
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                loadUrl("javascript:window.bridgeCallback && window.bridgeCallback("
                        + JSONObject.quote(handlerName) + "," + JSONObject.quote(answer) + ");");
            }
        });
    }
}
