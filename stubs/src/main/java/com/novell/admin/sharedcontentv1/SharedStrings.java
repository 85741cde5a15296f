/*
 * Stand-in for the shared content library's SharedStrings (outside code): a string of a resource
 * bundle in the task's locale.
 */
package com.novell.admin.sharedcontentv1;

import com.novell.emframe.dev.TaskContext;

import java.util.ResourceBundle;

public class SharedStrings
{
	public static String getString(String key, TaskContext context, String bundleName)
	{
		return ResourceBundle.getBundle(bundleName, context.getLocale()).getString(key);
	}
}
