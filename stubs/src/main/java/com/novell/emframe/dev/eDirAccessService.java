/*
 * Stand-in for the console's eDirAccessService (outside code): a task that works on a target
 * object. Its own step lets the console's target chooser ask for the object; that chooser is the
 * console's and is not rebuilt here.
 */
package com.novell.emframe.dev;

import java.util.Properties;

public abstract class eDirAccessService extends Task
{
	public boolean execute(TaskContext context, Properties taskProperties)
	{
		return true;
	}
}
