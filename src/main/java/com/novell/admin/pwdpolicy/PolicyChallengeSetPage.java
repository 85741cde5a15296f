/*
 * Property page for a policy's challenge set settings, backed by ChallengeMap. cache parses the
 * submitted form and stores it, recording in m_changeGuid whether the store returned true. commit
 * then updates the policy, and when that flag is set it calls PolicyUtil.writeGUID on the objects
 * the policy is assigned to and updates them too.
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

public class PolicyChallengeSetPage extends DirPropertyBookPage implements RuntimePlugin
{
	ResourceBundle m_res = null;
	String charset = "UTF-8";
	/**
	 * Kept on the page instance between cache and commit. It is cleared only after the assigned
	 * objects have been updated, so a null assignment list leaves it set for a later commit.
	 */
	boolean m_changeGuid = false;
	
	public boolean shouldShow( NSObject object, TaskContext context )
	{
		return PolicyUtil.shouldPageShow(object, context);
	}
	
	public void show( PropertyPageContext context)
      throws PageException
	{	
		if ( m_res == null )
			m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
		
		try
		{
			m_JSPDataObject = new Properties();
			NSObject object = getDirPropertyBook().getNSObject();
			ChallengeMap challenge = new ChallengeMap(charset);
			challenge.show(context, m_JSPDataObject, object);
		}
		catch ( Exception e )
		{
			eMFrameUtils.setErrorMessage(e, context);
		}
	}

	public void cache( PropertyPageContext context)
		throws PageException
    {
      	NSObject object = getDirPropertyBook().getNSObject();      
      	I18NServletRequest request = context.getHttpServletRequest();
		
		if ( m_res == null )
			m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
				
		try
		{
			ChallengeMap challenge = new ChallengeMap(charset);
			HashMap data = (HashMap)challenge.getPropertyPageData(request);
			boolean flag = challenge.store(object, data);
			if ( flag )
			{
				m_changeGuid = true;
			}
		}
		catch ( Exception e )
		{
			throw new PageException(e);
		}
    }

    public void commit( PropertyPageContext context) throws PageException
    {
    	NSObject nsobj = getDirPropertyBook().getNSObject();
    	
	    try
    	{
    	
	    	// The policy itself is updated first, whatever the flag holds.
	    	PolicyUtil.update(nsobj);
	    	NSObject[] list = PolicyUtil.getAssignedPolicy(context, nsobj);
    	
	    	if ( ( list != null ) && ( m_changeGuid ) )
	    	{
				PolicyUtil.writeGUID(list);
		    	PolicyUtil.update(list);
			    m_changeGuid = false; 	
	    	}
    	}
    	catch ( Exception e )
		{
			throw new PageException(e);
		}
    }
}
