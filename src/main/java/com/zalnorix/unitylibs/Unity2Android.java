/*
 * Static bridge for Unity calls: it stores a log string and pings Unity's Canvas object, holds a
 * name per instance, and shows short toasts.
 */
package com.zalnorix.unitylibs;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Unity2Android {

	public static void SetLOG(String msg) {
		LOG = msg;
		// The message carries an empty payload, so the value stays in the static LOG field for
		// GetLOG to return.
		UnityPlayer.UnitySendMessage("Canvas", "GetLOG","");
	}

	public static String GetLOG() {
		return LOG;
	}

	public static String LOG = "LOG";

	public void SetName(String name) {
		this.name = name;
	}

	public String GetName() {
		return this.name;
	}

	public String name;

	public static void ShowMsg(String msg) {
		Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
