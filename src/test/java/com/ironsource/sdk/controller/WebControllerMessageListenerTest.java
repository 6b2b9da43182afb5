/*
 * Checks that WebController.postMessage turns a message name and a JSON payload into script the
 * controller evaluates: adLoaded with {"id":7} becomes onNativeMessage("adLoaded",{"id":7}); with
 * the name quoted and the JSON left as is.
 */
package com.ironsource.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebControllerMessageListenerTest {
    @Test
    public void messageFromThePageEndsInTheControllerRunningItsAnswer() throws Exception {
        WebController controller = new WebController(RuntimeEnvironment.getApplication());
        controller.postMessage("adLoaded", "{\"id\":7}");
        assertEquals("onNativeMessage(\"adLoaded\",{\"id\":7});", shadowOf(controller).getLastEvaluatedJavascript());
    }
}
