/*
 * Sends each incoming command to WebController's static handler and runs the returned response as
 * JavaScript in the same controller.
 */
package com.ironsource.sdk.controller;

import org.json.JSONObject;

final class WebControllerMessageListener implements MessageListener {

    private WebController controller;

    WebControllerMessageListener(WebController controller) {
        this.controller = controller;
    }

    @Override
    public final void onMessage(String command, JSONObject message) {
        // The handler receives the message as JSON text, not as the object.
        String response = WebController.handleMessage(controller, command, message.toString());
        controller.executeJavascript(response);
    }
}
