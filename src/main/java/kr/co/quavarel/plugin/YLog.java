package kr.co.quavarel.plugin;

import android.util.Log;

/**
 * The plug-in's log: debug lines only while YtopApi's debug mode is on, errors always.
 */
public class YLog
{
	public static void d(String a_tag, String a_msg)
	{
		if (YtopApi.bDebugMode)
			Log.d(a_tag, a_msg);
	}

	/**
	 * Errors skip the debug-mode check and are always logged.
	 */
	public static void e(String a_tag, String a_msg)
	{
		Log.e(a_tag, a_msg);
	}
}
