/*
 * Stand-in for the Unity engine's UnityPlayer, which the game brings at run time. UnitySendMessage
 * logs, under the tag "Unity", what the game object would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
	}
}
