// Stand-in for the Kakao SDK's response handler (a sign-in service, not rebuilt): each call of the
// Kakao stand-in ends in onComplete or onError with the HTTP status, Kakao's own status and a JSON
// body.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    public KakaoResponseHandler(Context context) {
    }

    public void onStart() {
    }

    public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
