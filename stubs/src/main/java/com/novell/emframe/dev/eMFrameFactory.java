/*
 * Stand-in for the console's eMFrameFactory (outside code): finds the task context the console
 * made for a request.
 */
package com.novell.emframe.dev;

import javax.servlet.http.HttpServletRequest;

public class eMFrameFactory
{
	/** The request attribute that holds the request's task context. */
	public static final String TASK_CONTEXT = "eMFrame.TaskContext";

	public static TaskContext getTaskContext(HttpServletRequest request)
	{
		return (TaskContext) request.getAttribute(TASK_CONTEXT);
	}
}
