/*
 * Stand-in for the console's TaskContext (outside code): one request of a signed-in session.
 * Attributes are kept in the HTTP session, so they last for the session and getAttribute and
 * getAuthAttribute read the same values.
 */
package com.novell.emframe.dev;

import com.novell.application.console.snapin.ObjectEntry;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class TaskContext
{
	/** The session attribute that lists the names of the objects visited. */
	private static final String HISTORY = "eMFrame.History";

	private final I18NServletRequest m_request;
	private final AuthenticationBroker m_broker;

	public TaskContext(HttpServletRequest request, AuthenticationBroker broker)
	{
		m_request = request instanceof I18NServletRequest ? (I18NServletRequest) request : new I18NServletRequest(request);
		m_broker = broker;
		request.setAttribute(eMFrameFactory.TASK_CONTEXT, this);
	}

	public HttpServletRequest getRequest()
	{
		return m_request;
	}

	public I18NServletRequest getHttpServletRequest()
	{
		return m_request;
	}

	public Locale getLocale()
	{
		return m_request.getLocale();
	}

	public AuthenticationBroker getAuthenticationBroker()
	{
		return m_broker;
	}

	public void setAttribute(String name, Object value)
	{
		m_request.getSession().setAttribute(name, value);
	}

	public Object getAttribute(String name)
	{
		return m_request.getSession().getAttribute(name);
	}

	public Object getAuthAttribute(String name)
	{
		return getAttribute(name);
	}

	public void addToHistory(ObjectEntry entry)
	{
		List<String> history = (List<String>) getAttribute(HISTORY);
		if (history == null)
			setAttribute(HISTORY, history = new ArrayList<String>());
		history.add(entry.getFullName());
	}

	public DirUtils getDirUtils()
	{
		return new DirUtils(m_broker);
	}
}
