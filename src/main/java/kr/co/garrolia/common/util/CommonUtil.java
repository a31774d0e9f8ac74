/*
 * Thin wrappers over android.util.Log that tag every message "CommonUtil"; the varargs DebugLog
 * formats with String.format before logging.
 */
package kr.co.garrolia.common.util;

import android.util.Log;

public class CommonUtil
{
	private static final String TAG = "CommonUtil";

	public static void DebugLog(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void DebugLog(String format, Object... args)
	{
		Log.d(TAG, String.format(format, args));
	}

	public static void DebugInfo(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void DebugError(String msg)
	{
		Log.e(TAG, msg);
	}
}
