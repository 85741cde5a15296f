package com.novell.admin.pwdpolicy;

import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Called via RPC.
 */
public class WizRPC extends Task
{
	/**
	 * @see com.novell.emframe.dev.Task#execute(com.novell.emframe.dev.TaskContext, java.util.Properties)
	 */
	public boolean execute(TaskContext taskContext, Properties taskProperties)
	{
		WizPanelInfo panelInfo;
		try
		{
			// Panel info is built from this task, the context and the task properties.
			panelInfo = WizPanelInfo.buildPanelInfo(this, taskContext, taskProperties);
		}
		catch (Throwable e)
		{
			// If building fails, the task reports the cause and returns false.
			eMFrameUtils.setErrorMessage(e, taskContext);
			return false;
		}// End try/catch
		
		// Read the merge parameter (the value is not used)
		panelInfo.m_httpRequest.getParameter(WizConstants.WIZ_TAG_MERGE);
		
		// Returns true whenever panel info was built. The merge parameter does not affect the
		// result.
		return true;
	}

	/**
	 * @see com.novell.emframe.dev.Task#shouldRun(javax.servlet.http.HttpServletRequest, java.lang.String)
	 */
	public static void shouldRun(HttpServletRequest httpRequest, String helpTopic)
		throws Exception
	{
		// Use the default behavior in PolicyUtil.shouldTaskRun()
		PolicyUtil.shouldTaskRun(httpRequest, helpTopic);
	}
}// End class
