/*
 * Routes the library's log calls to android.util.Log at the matching level. Every method passes
 * the message through String.valueOf, so a null message is logged as the text "null" rather than
 * reaching Log as null.
 */
package com.elrivia.corelib.util;

import android.util.Log;

/**
 * Static logging facade over android.util.Log. Messages may be null (e.getMessage()).
 */
public class TRACE
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * The tag is the class's simple name, e.g. SystemUtil for SystemUtil.class.
	 */
	public static void d(Class<?> cls, String msg)
	{
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Used for hard failures; the leading level does not change where the message goes.
	 */
	public static void e(int level, String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg)
	{
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}
}
