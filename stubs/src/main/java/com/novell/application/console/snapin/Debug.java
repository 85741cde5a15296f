/*
 * Stand-in for the console snap-in API's Debug (outside code): prints trace lines when the
 * system property snapin.debug is true.
 */
package com.novell.application.console.snapin;

public class Debug
{
	public static void out(String text)
	{
		if (Boolean.getBoolean("snapin.debug"))
			System.err.println(text);
	}
}
