/*
 * Keeps one shared instance that receives the Unity player from CustomActivity at startup and
 * forwards a GCM registration ID to the Unity object "GCMManager".
 */
package com.simple.customactivity;

import com.unity3d.player.UnityPlayer;

public class GCMManager
{
	private static GCMManager instance=null;
	
	private UnityPlayer m_UnityPlayer;
	
    public static GCMManager getInstance() 
    {
        if(instance==null) 
        {
            synchronized(GCMManager.class) 
            {
                if(instance==null) 
                	instance=new GCMManager();
            }
        }
        return instance;
    }
    
    private GCMManager()
	{
		
	}
 
    public void SetUnityPlayer( UnityPlayer unityPlayer)
    {
    	m_UnityPlayer = unityPlayer;
    }
    
    public void GCMRegisteration(String strRegisterID)
	{
    	// UnitySendMessage is static, so this call works even before SetUnityPlayer has run.
    	UnityPlayer.UnitySendMessage("GCMManager", "Registeration", strRegisterID);
	}
}
