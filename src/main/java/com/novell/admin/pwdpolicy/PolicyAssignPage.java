/*
 * Property page that shows and saves the objects a password policy is assigned to, delegating both
 * directions to Assignments. show fills the JSP data and reports failures on the page. cache
 * validates the submitted object list before storing it, and hands on to the base class only after
 * that succeeds.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class PolicyAssignPage extends DirPropertyBookPage implements RuntimePlugin
{
	ResourceBundle m_res = null;

	public boolean shouldShow( NSObject object, TaskContext context )
	{
		return PolicyUtil.shouldPageShow(object, context);
	}
	
	public void show( PropertyPageContext context)
      throws PageException
	{
		if ( m_res == null )
			m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
		
		m_JSPDataObject = new Properties();
		NSObject object = getDirPropertyBook().getNSObject();
		try
		{
			Assignments assign = new Assignments(context);
			assign.show(m_JSPDataObject, object);
		}
		catch ( Exception e )
		{
			eMFrameUtils.setErrorMessage(e, context);
		}
	}

	public void cache( PropertyPageContext context)
		throws PageException
    {
      	NSObject nsobj = getDirPropertyBook().getNSObject();      
      	HttpServletRequest request = context.getHttpServletRequest();
		
		// Loaded before the try block because the catch handler needs the bundle for its message.
		if ( m_res == null )
			m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
		  
		try
		{
			Assignments assign = new Assignments(context);
			
			String[] list = (String[])assign.getData(request);
			
			// A non-empty buffer lists invalid objects. The PageException thrown for it is itself
			// caught below and rethrown under the assignments title, with its message as detail.
			StringBuffer buffer = PolicyUtil.isObjectsValid(context, list);
			if (( buffer != null ) && ( buffer.length() > 0 ))
			{
				throw new PageException(m_res.getString("PwdPolicy.Assign.InvalidObjects"), buffer.toString());
			}
			assign.store(nsobj, list, true);
		}
		catch( Exception e )
		{
			throw new PageException(m_res.getString("PwdPolicy.Profile.Assignments"), e.getMessage());
		}
		
    super.cache(context);          
   }
}
