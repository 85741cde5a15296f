package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * What one wizard request works with: the request, the directory, the values the wizard keeps
 * for the session, and the values and error status handed to the next panel. Errors are written
 * to the request at once under the Wiz.Error tags of WizConstants.
 */
public class WizPanelInfo extends PwdPanelInfo
{
	/** Task context attribute that holds the wizard's session cache. */
	private static final String SESSION_CACHE = "Wiz.SessionCache";

	public HttpServletRequest m_httpRequest;
	public AuthenticationBroker m_authBroker;
	public NDSNamespace m_ndsNS;
	public ObjectEntry m_treeOE;
	/** The wizard's values, kept across the requests of one session. */
	public Hashtable m_sessionCache;
	/** Values handed to the next panel. */
	public Properties m_requestProperties = new Properties();
	private Task m_task;

	private WizPanelInfo(Task task, TaskContext taskContext)
	{
		super(taskContext.getRequest(), taskContext);
		m_task = task;
		m_httpRequest = taskContext.getRequest();
		m_authBroker = taskContext.getAuthenticationBroker();
		m_ndsNS = m_ndsLogin.m_ndsNS;
		m_treeOE = m_ndsLogin.m_ndsTreeOE;
		m_sessionCache = (Hashtable)taskContext.getAttribute(SESSION_CACHE);
		if (m_sessionCache == null)
		{
			m_sessionCache = new Hashtable();
			taskContext.setAttribute(SESSION_CACHE, m_sessionCache);
		}
	}

	public static WizPanelInfo buildPanelInfo(Task task, TaskContext taskContext, Properties taskProperties)
	{
		return new WizPanelInfo(task, taskContext);
	}

	public void setError(String msgID)
	{
		setError(msgID, null);
	}

	/**
	 * Marks the panel in error with the message ID, and the detail as the first patch when given.
	 */
	public void setError(String msgID, String detail)
	{
		m_httpRequest.setAttribute(WizConstants.WIZ_TAG_ERROR_STATUS, WizConstants.WIZ_ERR_ERROR);
		m_httpRequest.setAttribute(WizConstants.WIZ_TAG_ERROR_MSG_ID, msgID);
		if (detail != null)
			m_httpRequest.setAttribute(WizConstants.WIZ_TAG_ERROR_PATCH_BASE + "0", detail);
	}

	public void clearError()
	{
		m_httpRequest.setAttribute(WizConstants.WIZ_TAG_ERROR_STATUS, WizConstants.WIZ_ERR_NOERROR);
		m_httpRequest.removeAttribute(WizConstants.WIZ_TAG_ERROR_MSG_ID);
		m_httpRequest.removeAttribute(WizConstants.WIZ_TAG_ERROR_PATCH_BASE + "0");
	}

	/**
	 * True when the merge target is the close target.
	 */
	public boolean isTaskClosing(String view, String next, Task task)
	{
		return WizConstants.WIZ_TEMPLATE_CLOSE.equals(next);
	}

	public void closeTask(Task task)
	{
		task.taskCompleteFlag = true;
	}

	/**
	 * The panel named by next (pwdpolicy.X) becomes the task's page (pwdpolicy/X.jsp), and the
	 * request carries the values for it, with the merge target under the view's name.
	 */
	public void writeServletRequest(String view, String next)
	{
		m_task.setModuleStylesheet(next.replace('.', '/') + ".jsp");
		for (Enumeration keys = m_requestProperties.keys(); keys.hasMoreElements();)
		{
			String key = (String)keys.nextElement();
			m_httpRequest.setAttribute(key, m_requestProperties.get(key));
		}
		m_httpRequest.setAttribute(view, next);
	}
}
