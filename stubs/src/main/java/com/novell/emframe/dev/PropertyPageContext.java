/*
 * Stand-in for the console's PropertyPageContext (outside code): the task context of a property
 * page request.
 */
package com.novell.emframe.dev;

import javax.servlet.http.HttpServletRequest;

public class PropertyPageContext extends TaskContext
{
	public PropertyPageContext(HttpServletRequest request, AuthenticationBroker broker)
	{
		super(request, broker);
	}
}
