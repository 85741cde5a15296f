/*
 * Stand-in for the console's Task (outside code): a task plug-in. The console calls execute and
 * then renders the page the task chose with the data it filled.
 */
package com.novell.emframe.dev;

import java.util.Properties;

public abstract class Task
{
	/** The data the page's view receives. */
	public Properties m_JSPDataObject = new Properties();
	/** Set when the task is done and the console may close it. */
	public boolean taskCompleteFlag = false;
	private String m_moduleStylesheet;

	public abstract boolean execute(TaskContext context, Properties taskProperties);

	public void setModuleStylesheet(String page)
	{
		m_moduleStylesheet = page;
	}

	public String getModuleStylesheet()
	{
		return m_moduleStylesheet;
	}

	public String getGadgetInstanceID()
	{
		return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
	}
}
