/*
 * Holds the GCM sender ID and API key as shared string constants.
 */
package com.simple.customactivity;

public class ComonUtilities {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String API_KEY = "YOUR_API_KEY";
}
