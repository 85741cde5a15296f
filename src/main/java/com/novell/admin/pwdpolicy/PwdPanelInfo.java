/*
 * Builds the shared panel info for password policy pages by looking up the PwdPolicy.Lang string
 * in the PolicyResources bundle and handing it to the shared base class; the static factories take
 * the servlet request from the task context.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.sharedcontentv1.SharedPanelInfo;
import com.novell.admin.sharedcontentv1.SharedStrings;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.TaskContext;

import javax.servlet.http.HttpServletRequest;

public class PwdPanelInfo extends SharedPanelInfo
{
	public PwdPanelInfo(HttpServletRequest request, TaskContext taskContext)
	{
		// Delegates with no property book page attached.
		this(request, taskContext, null);
	}// End constructor
	
	public PwdPanelInfo(HttpServletRequest request, TaskContext taskContext, DirPropertyBookPage propBookPage)
	{
    	super(request, taskContext, SharedStrings.getString("PwdPolicy.Lang", taskContext, "PolicyResources"),
    			propBookPage);
    }
	
	public static PwdPanelInfo buildPanelInfo(TaskContext taskContext)
	{
		return buildPanelInfo(taskContext, null);
	}
	
   	public static PwdPanelInfo buildPanelInfo(TaskContext taskContext, DirPropertyBookPage propBookPage)
   	{
    	return new PwdPanelInfo(taskContext.getRequest(), taskContext, propBookPage);
    }
}
