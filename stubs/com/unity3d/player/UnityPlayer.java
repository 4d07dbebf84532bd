// Stand-in for Unity's UnityPlayer (Unity can't run here): only the static currentActivity the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
