package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Property page that shows the rule and configuration data and stores the rules.
 */
public class PolicyRulesPage extends DirPropertyBookPage implements RuntimePlugin
{
	// language resources
	ResourceBundle m_res = null;

	/**
	 * This implements shouldShow for the RuntimePlugin. It determines whether this page is shown for the object.
	 *
	 * @param nsObject
	 *            The object the page is for.
	 * @param taskContext
	 *            The TaskContext object that contains all information that a task needs to exist.
	 *
	 * @return the result of PolicyUtil.shouldPageShow.
	 */
	public boolean shouldShow(NSObject nsObject, TaskContext taskContext)
	{
		return PolicyUtil.shouldPageShow(nsObject, taskContext);
	} // end shouldShow(NSObject nsObject, TaskContext taskContext)

	public void show(PropertyPageContext context) throws PageException
	{
		// get the language resources
		if (m_res == null)
			m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());

		m_JSPDataObject = new Properties();
		NSObject nsObject = getDirPropertyBook().getNSObject();

		try {
			RulesMap rulesMap = new RulesMap(context);
			rulesMap.show(m_JSPDataObject, nsObject);

			// Configuration is added to the same data object after the rules. If RulesMap fails,
			// configuration is not shown.
			ConfigMap configMap = new ConfigMap(context);
			configMap.show(m_JSPDataObject, context.getRequest(), nsObject);
		} catch (Exception e) {
			eMFrameUtils.setErrorMessage(e, context);
		}
	}

	public void cache(PropertyPageContext context) throws PageException
	{
		NSObject nsObject = getDirPropertyBook().getNSObject();
		I18NServletRequest request = context.getHttpServletRequest();

		try
		{
			// get the flags from the jsp whether the policy and universal password are enabled
			String enablePolicy = PolicyUtil.getParameter(request, "enable_Policy");
			// Rules are stored only when both flags are exactly "true", case included. Otherwise
			// nothing is stored, but super.cache still runs.
			String enableUP = PolicyUtil.getParameter(request, "enable_UP");

			// check if we need to parse this data
			if (enablePolicy.equals("true") && enableUP.equals("true"))
			{
				RulesMap rules = new RulesMap(context);
				HashMap hash = (HashMap) rules.getData(request);
				rules.store(nsObject, hash);
			}
		} catch (Exception e) {
			throw new PageException(e);
		}
		// Let the state get cached.
		super.cache(context);
	} // end cache(PropertyPageContext context) throws PageException
} // end public class PolicyRulesPage extends DirPropertyBookPage
