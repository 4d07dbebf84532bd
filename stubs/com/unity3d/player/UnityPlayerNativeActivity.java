// Stand-in for Unity's UnityPlayerNativeActivity (Unity can't run here): on creation it becomes
// UnityPlayer.currentActivity, as Unity's does; it draws no game.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle a_savedInstanceState)
	{
		super.onCreate(a_savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
