// Stand-in for the ironSource ad SDK's listener of messages from its web controller's page.
package com.ironsource.sdk.controller;

import org.json.JSONObject;

interface MessageListener {
    void onMessage(String command, JSONObject message);
}
