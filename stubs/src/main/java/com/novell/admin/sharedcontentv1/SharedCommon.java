/*
 * Stand-in for the shared content library's SharedCommon (outside code). The installed version is
 * the system property sharedcontent.version (default 10.6.20080719); a required version is
 * supported when it is not newer, compared number by number.
 */
package com.novell.admin.sharedcontentv1;

public class SharedCommon
{
	public static final String VERSION_PROPERTY = "sharedcontent.version";

	public static boolean isVersionSupported(String required)
	{
		String[] have = System.getProperty(VERSION_PROPERTY, "10.6.20080719").split("\\.");
		String[] need = required.split("\\.");
		for (int i = 0; i < need.length; i++)
		{
			long a = i < have.length ? Long.parseLong(have[i]) : 0;
			long b = Long.parseLong(need[i]);
			if (a != b)
				return a > b;
		}
		return true;
	}
}
