/*
 * Stand-in for the console's BaseGadgetInstance (outside code): the standard checks before a
 * gadget runs. Here that is a signed-in session: the console made a task context for the
 * request.
 */
package com.novell.nps.gadgetManager;

import com.novell.emframe.dev.eMFrameFactory;

import javax.servlet.http.HttpServletRequest;

public class BaseGadgetInstance implements GadgetInstance
{
	public static void shouldRun(HttpServletRequest request, String component) throws Exception
	{
		if (eMFrameFactory.getTaskContext(request) == null)
			throw new Exception(component + " needs a signed-in console session");
	}
}
