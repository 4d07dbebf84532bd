package kr.co.quavarel.plugin.binary;

/**
 * URL-safe Base64 in the plug-in's own package: the commons-codec that Android ships lacks it.
 */
public class Base64
{
	/** URL-safe alphabet, no padding, no line breaks. */
	public static String encodeBase64URLSafeString(byte[] a_data)
	{
		// NO_WRAP keeps the result on one line, and NO_PADDING drops the trailing '=' signs.
		return android.util.Base64.encodeToString(a_data, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
	}
}
