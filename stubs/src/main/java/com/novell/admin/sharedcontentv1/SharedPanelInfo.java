/*
 * Stand-in for the shared content library's SharedPanelInfo (outside code): what a panel needs of
 * its request, task context and the directory it is signed in to.
 */
package com.novell.admin.sharedcontentv1;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.TaskContext;

import javax.servlet.http.HttpServletRequest;

public class SharedPanelInfo
{
	public TaskContext m_taskContext;
	public NDSLogin m_ndsLogin = new NDSLogin();
	private final HttpServletRequest m_request;

	/** The directory a panel works in: the namespace and the tree's root entry. */
	public static class NDSLogin
	{
		public NDSNamespace m_ndsNS;
		public ObjectEntry m_ndsTreeOE;
	}

	public SharedPanelInfo(HttpServletRequest request, TaskContext taskContext, String language, DirPropertyBookPage page)
	{
		m_request = request;
		m_taskContext = taskContext;
		m_ndsLogin.m_ndsTreeOE = (ObjectEntry) taskContext.getAuthenticationBroker().getAPIObject("NDSNamespace");
		m_ndsLogin.m_ndsNS = (NDSNamespace) m_ndsLogin.m_ndsTreeOE.getNamespace();
	}

	/** The request parameter of that name, or null. */
	public String get(String name)
	{
		return m_request.getParameter(name);
	}
}
