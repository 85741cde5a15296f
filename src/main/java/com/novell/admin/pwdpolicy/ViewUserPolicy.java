/*
 * Shows which password policy is assigned to a chosen user. When no eDir$target parameter is
 * present, execute runs the base directory-access flow with the target chooser page. Otherwise it
 * unpacks the target, switches to the view page and calls showForm. showForm resolves the user
 * through the tree namespace, asks NMAS over an LDAP connection for the policy DN, and puts the
 * user name, policy and full DN into the JSP data. Failures switch the stylesheet to the generic
 * error page with a localized message.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eDirAccessService;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.nmas.mgmt.NMASPwdException;
import com.novell.security.nmas.mgmt.NMASPwdMgr;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This task is used to 'view' what Password Policy is assigned to a target user
 */
public class ViewUserPolicy extends eDirAccessService
{
	/**
	 * Loaded on the first execute and reused afterwards; showForm reads error texts from it, so it
	 * must be set before showForm runs.
	 */
	ResourceBundle m_res = null;
	/**
	 * Set by execute just before showForm reads it, so its value only holds for the current
	 * request.
	 */
	String selectedTarget = null;
	
	/**
	 * @see com.novell.emframe.dev.eDirAccessService#execute(com.novell.emframe.dev.TaskContext, java.util.Properties)
	 */
	public boolean execute(TaskContext taskContext, Properties taskProperties)
	{
		try
		{
			// Get language specific strings
			if (m_res == null)
				m_res = ResourceBundle.getBundle("PolicyResources", taskContext.getLocale());
			
			// Init
			m_JSPDataObject = new Properties();
			String target = taskContext.getRequest().getParameter("eDir$target");
			
			// An absent or empty target means no user has been picked yet, so the base task shows
			// the selection page.
			if ((target == null) || target.equals(""))
			{
				boolean returnVal = super.execute(taskContext, taskProperties);
				setModuleStylesheet("pwdpolicy/ViewUserPolicyTC.jsp");
				return returnVal;
			}
			else
			{
				// Only the first entry of the unpacked target array is used, so any further
				// selections are ignored.
				selectedTarget = eMFrameUtils.unpack(target, taskContext)[0];
				setModuleStylesheet("pwdpolicy/ViewUserPolicy.jsp");
				showForm(taskContext);
				return true;
			}
		}
        catch (Throwable e)
        {
        	e.printStackTrace();
            eMFrameUtils.setErrorMessage(e, taskContext);
            return false;
        }
	}// End method
	
	public static void shouldRun(HttpServletRequest request, String taskID)
		throws Exception
	{
		PolicyUtil.shouldTaskRun(request, taskID);
	}// End method
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Looks up the selected user and fills the JSP data with its assigned password policy
	 */
	private void showForm(TaskContext taskContext)
	{
		try
		{
			// Init
			AuthenticationBroker authbroker = taskContext.getAuthenticationBroker();
			ObjectEntry treeNamespace = (ObjectEntry)authbroker.getAPIObject("NDSNamespace");
			NDSNamespace nameSpace = (NDSNamespace)treeNamespace.getNamespace();
			// If no entry is found, the JSP data stays without the three values and the view page
			// stylesheet remains set.
			ObjectEntry target = nameSpace.getObjectEntry(treeNamespace, selectedTarget);
			
			// Write to history so the user can come back to this object
			if (target != null)
			{
				taskContext.addToHistory(target);
				
				// Get a connection to ldap...
				DirContext ldapConnection = (DirContext) authbroker.getAPIObject("JndiLdap", null);
				NMASPwdMgr pwdManager = new NMASPwdMgr((LdapContext) ldapConnection);
				MappingObject mapper = taskContext.getDirUtils().getMappingObject();
				
				// Get the name of the assigned password policy
				String ldapName = mapper.NDSNameToLDAPName(target);
				String assignedPP = null;
				try
				{
					assignedPP = PolicyUtil.getPwdPolicyDN(pwdManager, mapper, ldapName);
				}
				catch (NMASPwdException e)
				{
					// These two NMAS return codes are shown as the NO_POLICY_ASSIGNED marker
					// instead of an error; any other code switches to the error page and returns
					// early.
					if ((e.getNmasRetCode() == -603) ||
							(e.getNmasRetCode() == -16049))
					{
						assignedPP = "NO_POLICY_ASSIGNED";
					}
					else
					{
						// Show the error message
						String errorMsg = null;
						// One code gets its own localized text, and every other code is shown as
						// its number.
						if (e.getNmasRetCode() == -1681)
							errorMsg = m_res.getString("PwdPolicy.ViewUserPolicy.NmasLdapTransportError");
						else
							errorMsg = "" + e.getNmasRetCode();
						
						setModuleStylesheet("dev/GenErr.jsp");
						eMFrameUtils.setMessage("error", errorMsg, e.getMessage(), taskContext);
						e.printStackTrace();
						return;
					}// End if
				}
				
				// Set the values
				m_JSPDataObject.put("User", target.getName());
				m_JSPDataObject.put("PasswordPolicy", assignedPP);
				m_JSPDataObject.put("ViewUserPolicyTargetDN", target.getFullName());
			}// End if
		}
		catch (SPIException e)
		{
			setModuleStylesheet("dev/GenErr.jsp");
			eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ViewUserPolicy.UserNotFoundError"), e.getMessage(), taskContext);
			e.printStackTrace();
		}
		catch (AuthBrokerException e)
		{
			setModuleStylesheet("dev/GenErr.jsp");
			eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ViewUserPolicy.SimpleBindFailedError"), e.getMessage(), taskContext);
			e.printStackTrace();
		}// End try/catch
	}// End showForm
}// End class
