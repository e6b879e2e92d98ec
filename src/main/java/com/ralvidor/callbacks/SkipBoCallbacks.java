/*
 * Declares a native method, implemented outside Java, that receives an invite key string.
 */
package com.ralvidor.callbacks;

public class SkipBoCallbacks 
{
	public static native void onGetNotification(String inviteKey);
}
