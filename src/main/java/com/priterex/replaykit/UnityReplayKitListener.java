/*
 * Forwards handler events to a Unity GameObject named ReplayKit through UnitySendMessage, each as
 * a method name with one string argument. Events without data send an empty string, and
 * onPreviewShared sends "true" or "false".
 */
package com.priterex.replaykit;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.priterex.replaykit.interfaces.IReplayKitListener;

public class UnityReplayKitListener implements IReplayKitListener {
    /**
     * Unity delivers these messages only to a GameObject with exactly this name.
     */
    static final String NativeGameObjectName = "ReplayKit";
    private final String TAG = "UnityReplayKitListener";
    public UnityReplayKitListener()
    {

    }
    public void onPreviewOpened(){
        SendMessage("OnReplayKitPreviewOpened","");
    }
    public void onPreviewClosed(){
        SendMessage("OnReplayKitPreviewClosed","");
    }
    public void onPreviewShared(boolean isFilePresent){
        SendMessage("OnReplayKitPreviewShared" , isFilePresent?"true" : "false");
    }
    public void onInitialiseSuccess(){
        SendMessage("OnReplayKitInitialiseSuccess","");
    }
    public void onInitialiseFailed(String errorMessage){
        // A null message becomes empty here but "Unknown Error" for recording failures; save and
        // prepare failures pass the message unchanged.
        if(errorMessage==null) errorMessage = "";
        SendMessage("OnReplayKitInitialiseFailed",errorMessage);
    }
    public void onRecordingStarted(){
        SendMessage("OnReplayKitRecordingStarted" , "");
    }
    public void onRecordingAvailable(String file_path){
        SendMessage("OnReplayKitRecordingAvailable",file_path);
    }
    public void onRecordingStopped(){
        SendMessage("OnReplayKitRecordingStopped","");
    }
    public void onRecordingFailed(String errorMessage){
        if (errorMessage == null)
            errorMessage = "Unknown Error";
        SendMessage("OnReplayKitRecordingFailed",errorMessage);
    }
    public void onPreviewSaveSuccess(){
        SendMessage("OnReplayKitPreviewSaveSuccess","");
    }
    public void onPreviewSaveFailed(String errorMessage){
        SendMessage("OnReplayKitPreviewSaveFailed",errorMessage);
    }
    public void onPrepareRecordingSuccess(){
        // Prepare success reaches Unity as OnReplayKitPrepareRecordingFinished, not as a Success
        // event.
        SendMessage("OnReplayKitPrepareRecordingFinished","");

    }
    public void onPrepareRecordingFailed(String errorMessage){
        SendMessage("OnReplayKitPrepareRecordingFailed",errorMessage);
    }

    /**
     * Logs each event before sending; Unity runs the named C# method on its main thread rather
     * than during this call.
     */
    private void SendMessage(String eventName , String arg1)
    {
        Log.d(TAG,"[Method : " + eventName + "] [Message : " + arg1 + "]");
        UnityPlayer.UnitySendMessage(NativeGameObjectName, eventName,arg1);
    }

}
