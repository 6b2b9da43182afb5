/*
 * Application class that only inherits multidex support and adds no members of its own.
 */
package com.alterix.minigolfking;

import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {


}
