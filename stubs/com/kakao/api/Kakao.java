// Stand-in for the Kakao SDK's client (a sign-in service, not rebuilt). It plays the Kakao account
// on this device: login issues new tokens, the friend list is the one added to this account, and
// every call answers from that state and its own input, failing with Kakao status -400
// ("invalid_grant") when there are no tokens.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class Kakao {
    public static final String EXTRA_POST_STORY_IMAGE = "com.kakao.api.extra.POST_STORY_IMAGE";
    private static final int STATUS_INVALID_GRANT = -400;

    public enum LogLevel {
        Release
    }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    private final Context context;
    private final String clientId;
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;
    private final JSONArray appFriends = new JSONArray();
    private final JSONArray friends = new JSONArray();

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(redirectUri)) {
            throw new IllegalArgumentException("client id, secret and redirect uri are required");
        }
        this.context = context.getApplicationContext();
        this.clientId = clientId;
    }

    /** The stand-in writes no log of its own, so there is nothing for the level to filter. */
    public void setLogLevel(LogLevel logLevel) {
    }

    public void setTokenListener(KakaoTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        if (tokenListener != null) {
            tokenListener.onSetTokens(accessToken, refreshToken);
        }
    }

    public boolean hasTokens() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    /** Adds a friend of this account; appUser tells whether the friend plays this game too. */
    public void addFriend(String userId, String nickname, boolean appUser) throws JSONException {
        (appUser ? appFriends : friends).put(new JSONObject().put("user_id", userId).put("nickname", nickname));
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        handler.onStart();
        // Tokens are random UUIDs made on the device and no account is asked, where the Kakao SDK
        // gets them from Kakao's sign-in server.
        setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        handler.onComplete(200, 0, json("access_token", accessToken, "refresh_token", refreshToken));
    }

    /** Login completes without a web step here, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
            KakaoResponseHandler handler) {
    }

    public void logout(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            setTokens(null, null);
            handler.onComplete(200, 0, new JSONObject());
        }
    }

    public void unregister(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            String userId = userId();
            setTokens(null, null);
            handler.onComplete(200, 0, json("user_id", userId));
        }
    }

    public void localUser(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            handler.onComplete(200, 0, json("user_id", userId(), "client_id", clientId));
        }
    }

    public void friends(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            try {
                // The lists hold only the friends added through addFriend, where the Kakao SDK
                // fetches them from Kakao's server.
                handler.onComplete(200, 0, new JSONObject().put("app_friends_info", appFriends).put("friends_info", friends));
            } catch (JSONException e) {
                handler.onError(500, -500, json("error", e.getMessage()));
            }
        }
    }

    public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean appUserOnly,
            String message, ArrayList<Map<String, String>> metaInfo) {
        if (!checkTokens(handler)) {
            return;
        }
        if (!isFriend(receiverId, appUserOnly) || TextUtils.isEmpty(message)) {
            handler.onError(400, -401, json("error", "invalid receiver or message", "receiver_id", receiverId));
            return;
        }
        try {
            // Nothing is sent: the call only echoes the receiver, message and meta info back,
            // where the Kakao SDK posts the message through Kakao's server.
            handler.onComplete(200, 0, json("receiver_id", receiverId, "message", message)
                    .put("metainfo", new JSONArray(metaInfo)));
        } catch (JSONException e) {
            handler.onError(500, -500, json("error", e.getMessage()));
        }
    }

    public void sendPaymentInfo(KakaoResponseHandler handler, String platform, float price, String currency) {
        if (!checkTokens(handler)) {
            return;
        }
        if (price <= 0) {
            handler.onError(400, -401, json("error", "invalid price", "price", String.valueOf(price)));
            return;
        }
        // The payment is only echoed back; the Kakao SDK reports it to Kakao's server.
        handler.onComplete(200, 0, json("platform", platform, "price", String.valueOf(price), "currency", currency));
    }

    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity,
            Class<? extends Activity> postStoryActivity, Bitmap image) {
        if (!checkTokens(handler)) {
            return;
        }
        if (image == null) {
            handler.onError(400, -401, json("error", "no image"));
            return;
        }
        activity.startActivity(new Intent(activity, postStoryActivity).putExtra(EXTRA_POST_STORY_IMAGE, image));
    }

    private boolean checkTokens(KakaoResponseHandler handler) {
        if (!hasTokens()) {
            handler.onError(401, STATUS_INVALID_GRANT, json("error", "invalid_grant"));
            return false;
        }
        return true;
    }

    private boolean isFriend(String userId, boolean appUserOnly) {
        for (JSONArray list : appUserOnly ? new JSONArray[] {appFriends} : new JSONArray[] {appFriends, friends}) {
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i).optString("user_id").equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The account's user id, the same for every login of this app on this device. */
    private String userId() {
        return UUID.nameUUIDFromBytes((clientId + ":" + context.getPackageName()).getBytes()).toString();
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
