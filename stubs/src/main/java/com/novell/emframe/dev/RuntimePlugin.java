/*
 * Stand-in for the console's RuntimePlugin (outside code): a page that decides whether it is shown
 * for an object.
 */
package com.novell.emframe.dev;

import com.novell.admin.ns.NSObject;

public interface RuntimePlugin
{
	boolean shouldShow(NSObject object, TaskContext context);
}
