// Stand-in for the ironSource ad SDK's web controller (an ad SDK, not rebuilt): a WebView whose page
// posts messages to the native side. Each message goes to a WebControllerMessageListener, and the
// answer for it is script that names the command and carries the message back to the page.
package com.ironsource.sdk.controller;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebController extends WebView {
    private final MessageListener messageListener = new WebControllerMessageListener(this);

    public WebController(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "Android");
    }

    @JavascriptInterface
    public void postMessage(String command, String message) throws JSONException {
        messageListener.onMessage(command, new JSONObject(message));
    }

    static String handleMessage(WebController controller, String command, String message) {
        return "onNativeMessage(" + JSONObject.quote(command) + "," + message + ");";
    }

    void executeJavascript(String script) {
        evaluateJavascript(script, null);
    }
}
