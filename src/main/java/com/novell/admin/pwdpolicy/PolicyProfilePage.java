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
 * Property page showing a policy's profile data and storing its description.
 */
public class PolicyProfilePage extends DirPropertyBookPage implements RuntimePlugin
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
			// editDesc is put only when ProfileMap.show succeeds. After a failure, the description
			// is not marked editable.
			ProfileMap profileMap = new ProfileMap(context);
			profileMap.show(m_JSPDataObject, nsObject);
			// make the description editable
			m_JSPDataObject.put("editDesc", "true");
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
			// The description is passed to ProfileMap under the attribute name "Description".
			// ProfileMap.store decides how it is written.
			String data = PolicyUtil.getParameter(request, "Input_Desc");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Description", data);
			// perform the store of the data to the attributes
			ProfileMap profile = new ProfileMap(context);
			profile.store(nsObject, map);
		} catch (Exception e) {
			// The page state is cached only when the store succeeds.
			throw new PageException(e);
		}
		// Let the state get cached.
		super.cache(context);
	} // end cache(PropertyPageContext context) throws PageException
} // end public class PolicyProfilePage extends DirPropertyBookPage
