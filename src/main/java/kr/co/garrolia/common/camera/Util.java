/*
 * Closes a Closeable, skipping null and ignoring an IOException from close.
 */
package kr.co.garrolia.common.camera;

import java.io.Closeable;
import java.io.IOException;

public class Util
{
	public static void closeSilently(Closeable c)
	{
		if(c == null) return;
		try
		{
			c.close();
		}
		catch(IOException e)
		{
		}
	}
}
