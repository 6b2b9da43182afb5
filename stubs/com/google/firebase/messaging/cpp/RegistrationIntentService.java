// Stand-in for the Firebase C++ SDK's registration service, which hands the device's token to the
// game's native side; there is no native side here, so it logs the registration.
package com.google.firebase.messaging.cpp;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class RegistrationIntentService extends IntentService {
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("RegistrationIntentService", "token registration for " + getPackageName());
    }
}
