/*
 * Property page for a policy's general settings. show collects display data from RulesMap,
 * ConfigMap and ForgotMap into one Properties object, in that order, and adds a warning flag.
 * cache stores through ConfigMap alone and calls the base cache only after that succeeds.
 */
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

public class PolicyConfigPage extends DirPropertyBookPage implements RuntimePlugin
{
	ResourceBundle m_res = null;
	String charset = "UTF-8";
	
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
			RulesMap rules = new RulesMap(context);
			rules.show(m_JSPDataObject, object);
			ConfigMap config = new ConfigMap(context);
			config.show(m_JSPDataObject, context.getRequest(), object);			
			ForgotMap forgot = new ForgotMap(charset);
			forgot.show(context, m_JSPDataObject, object, m_res);
			// The flag is inverted: when the simple password module check returns true,
			// SimplePwdWarning is false; otherwise it is true.
			boolean isSimplePwd = PolicyUtil.checkForSimplePasswordModule(context);
			if ( isSimplePwd )
				m_JSPDataObject.put("SimplePwdWarning", "false");
			else
				m_JSPDataObject.put("SimplePwdWarning", "true");
		}
		catch ( Exception e )
		{
			// A failure from any of the maps or the check is shown on the page rather than thrown,
			// so properties set before it stay in place.
			eMFrameUtils.setErrorMessage(e, context);
		}
	}

	public void cache( PropertyPageContext context)
		throws PageException
    {
    	try
    	{
			NSObject object = getDirPropertyBook().getNSObject();      
			I18NServletRequest request = context.getHttpServletRequest();
			
			if ( m_res == null )
				m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
			
			ConfigMap config = new ConfigMap(context);
			HashMap data = (HashMap)config.getData(request, object);
			config.store(object, data);
    	}
		catch ( Exception e )
		{
			// Because the failure is rethrown here, super.cache is skipped.
			throw new PageException(e);
		}
			
		super.cache(context);          
   }
}
