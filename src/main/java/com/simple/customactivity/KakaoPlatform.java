/*
 * Bridges a Kakao SDK object to Unity: each public method forwards a request to the Kakao instance
 * and turns its callback into a UnitySendMessage call to one listener GameObject, with one method
 * name per outcome and a string payload. SetPlatform must run first, because every other method
 * dereferences the stored Kakao object. Login is the exception to the messaging pattern, as its
 * results go to the caller's own handler. GetFriends streams each friend as a separate message and
 * then sends one completion message, and SendMessage builds its metadata list on first use and
 * reuses it afterwards.
 */
package com.simple.customactivity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaoPlatform {

    /**
     * Set only by SetPlatform and null until then, so calling any other method first throws a
     * NullPointerException.
     */
    private Kakao mKakao;
    private UnityPlayer mUnityPlayer;
    /**
     * Name of the Unity GameObject that receives every callback; the second UnitySendMessage
     * argument picks the method on it.
     */
    private String kakaoListener = "KakaoListener";

    private TextView tvFriendType;
    private EditText etSearch;
    private ArrayList<JSONObject> appFriends ;
    private ArrayList<JSONObject> friends ;
    private FriendInfoType friendType = FriendInfoType.AppFriends;

    /**
     * Built lazily on the first SendMessage call and reused unchanged on every later call.
     */
    private ArrayList<Map<String, String>> metaInfo;

    enum FriendInfoType
    {
        AppFriends,
        Friends,
    }

    public void SetPlatform(Kakao platform,  UnityPlayer player){
        mKakao = platform;
        mUnityPlayer = player;
    }

    /**
     * No Unity message is sent from here; the outcome reaches only the handler the caller passes
     * in.
     */
    public void Login(Activity activity,KakaoResponseHandler response){
        mKakao.login(activity,response);
    }

    public void Logout(Context context){
        mKakao.logout(new KakaoResponseHandler(context){
            @Override
            public void onComplete(int what, int code, JSONObject object) {
                UnityPlayer.UnitySendMessage(kakaoListener, "OnLogoutComplete", "success");
            }

            @Override
            public void onError(int what, int code, JSONObject object) {
                UnityPlayer.UnitySendMessage(kakaoListener,"OnLogoutError","error");
            }
        });
    }

    public void Unregister(Context context){
        mKakao.unregister(new KakaoResponseHandler(context){
            @Override
            public void onComplete(int what, int code, JSONObject object) {
                UnityPlayer.UnitySendMessage(kakaoListener, "OnUnRegisterComplete", "success");
            }

            @Override
            public void onError(int what, int code, JSONObject object) {
                UnityPlayer.UnitySendMessage(kakaoListener,"OnUnRegisterError","error");
            }
        });
    }

    public void GetLocalUser(Context context){
        KakaoResponseHandler localUserHandler = new KakaoResponseHandler(context) {
            @Override
            public void onError(int what, int code, JSONObject jsonObject) {

                // An error code of -400 is reported with the fixed payload "invalid_grant"; any
                // other code forwards the response JSON as text.
                if( code==-400 )
                {
                    UnityPlayer.UnitySendMessage(kakaoListener,"OnLocalUserError","invalid_grant");
                }
                else
                {
                    UnityPlayer.UnitySendMessage(kakaoListener,"OnLocalUserError",jsonObject.toString());
                }

            }

            public void onComplete(int what, int code, JSONObject jsonObject) {
                UnityPlayer.UnitySendMessage(kakaoListener, "OnLocalUserComplete", jsonObject.toString());
            }
        };

        mKakao.localUser(localUserHandler);
    }

    public void GetFriends(Context context) {
        // Without tokens nothing is requested and no message reaches Unity at all, so the Unity
        // side gets no reply.
        if (mKakao.hasTokens()) {
            appFriends = new ArrayList<JSONObject>();
            friends = new ArrayList<JSONObject>();

            mKakao.friends(new KakaoResponseHandler(context){
                @Override
                public void onError(int what, int code, JSONObject jsonObject) {
                    UnityPlayer.UnitySendMessage(kakaoListener,"OnFriendsError",jsonObject.toString());
                }

                public void onComplete(int what, int code, final JSONObject jsonObject) {
                    // If at least one key is present, the missing one is treated as an empty
                    // array, so both loops below can run unconditionally.
                    if( jsonObject.has("app_friends_info") || jsonObject.has("friends_info") ) {
                        JSONArray jAppFriendsInfo = jsonObject.optJSONArray("app_friends_info");
                        JSONArray jFriendsInfo = jsonObject.optJSONArray("friends_info");

                        // either list may be absent from the response
                        if( jAppFriendsInfo == null ) jAppFriendsInfo = new JSONArray();
                        if( jFriendsInfo == null ) jFriendsInfo = new JSONArray();

                        if( jAppFriendsInfo.length() == 0 && jFriendsInfo.length() == 0 )
                        {

                        }

                        // Example: a response with two app friends and no friends_info sends two
                        // OnAppFriend messages, no OnNonAppFriend, then one OnFriendsComplete.
                        for (int i = 0, length = jAppFriendsInfo.length(); i < length; i++) {
                            JSONObject jso = jAppFriendsInfo.optJSONObject(i);
                            // optJSONObject yields null for entries that are not JSON objects;
                            // such entries are skipped without any message.
                            if( jso != null )
                            {
                                UnityPlayer.UnitySendMessage(kakaoListener, "OnAppFriend", jso.toString());
                            }
                        }
                        for (int i = 0, length = jFriendsInfo.length(); i < length; i++) {
                            JSONObject jso = jFriendsInfo.optJSONObject(i);
                            if( jso != null )
                            {
                                UnityPlayer.UnitySendMessage(kakaoListener, "OnNonAppFriend", jso.toString());
                            }
                        }

                        // Sent last, after all per-friend messages, so Unity can treat it as the
                        // end of the list.
                        UnityPlayer.UnitySendMessage(kakaoListener,"OnFriendsComplete","success");

                    } else {
                        Logger.getInstance().e("Firend", "friends info is null.");
                        // With neither key present Unity still gets "success", just with zero
                        // friend messages before it.
                        UnityPlayer.UnitySendMessage(kakaoListener,"OnFriendsComplete","success");
                    }
                }

            });
        }
    }

    /**
     * The first context goes to the Kakao sendMessage call; the second one only constructs the
     * response handler.
     */
    public void SendMessage(String recvID,String message,Context context,Context context2){

        // Two entries, one for "android" and one for "ios", each with an empty "executeurl".
        if( metaInfo == null ) {
            metaInfo = new ArrayList<Map<String, String>>();

            Map<String, String> os1 = new HashMap<String, String>();
            os1.put("os", "android");
            os1.put("executeurl", "");
            metaInfo.add(os1);

            Map<String, String> os2 = new HashMap<String, String>();
            os2.put("os", "ios");
            os2.put("executeurl", "");
            metaInfo.add(os2);
        }

        mKakao.sendMessage(context, new KakaoResponseHandler(context2) {
            public void onComplete(int what, int code, final JSONObject jsonObject) {
                UnityPlayer.UnitySendMessage(kakaoListener, "OnSendMessageComplete", jsonObject.toString());
            }
            @Override
            public void onError(int what, int code, JSONObject jsonObject) {
                UnityPlayer.UnitySendMessage(kakaoListener,"OnSendMessageError",jsonObject.toString());
            }


        },recvID,false,message,metaInfo);
    }


}
