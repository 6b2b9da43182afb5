package com.unity3d.player;

/**
 * The game's screen: the Unity activity, started by the launcher and by the push notifications.
 */
public class UnityMiniGolfKingActivity extends UnityPlayerActivity {
}
