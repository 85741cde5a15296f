/*
 * Converts forgotten-password settings between form data and directory attributes. The two getData
 * variants and getDefaultData return a map keyed by attribute name: an XML string for
 * nsimForgottenAction built from PolicyConstants fragments, the challenge set DN, and the
 * login-config flag. store writes such a map onto a policy object. show goes the other way,
 * parsing the stored values into properties keyed Forgotten, forgot, RequireCS, ChallengeSetDN and
 * login_Config, which are the same request parameter names the request-based getData reads back.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

public class ForgotMap
{
	public ForgotMap()
	{
		
	}
	
	public ForgotMap( String inChar)
	{
	}
	
	/**
	* Get forgot settings.
	* 
	* @param request HttpServletRequest the web request object
	* @param bundle ResourceBundle the resource bundle
	* @return Object HashMap with data
	*/
	public Object getData( HttpServletRequest request, ResourceBundle bundle)
		throws Exception
	{
		HashMap data = new HashMap();
		String loginConfig = PolicyUtil.getParameter(request, "login_Config");

		// Only the exact string true turns the flag on; any other value stores false.
		if ( loginConfig.equals("true") )
		{
			data.put("nsimForgottenLoginConfig", "true");
		}
		else
		{		
			data.put("nsimForgottenLoginConfig", "false");		
		}

		String enabled = PolicyUtil.getParameter(request, "Forgotten");
		String requireCS = PolicyUtil.getParameter(request, "RequireCS");
		String dn = PolicyUtil.getParameter(request, "ChallengeSetDN");
		String action = PolicyUtil.getParameter(request, "forgot");

		// Without a required challenge set the DN is blanked, which makes store drop
		// nsimChallengeSetDN, and the ChangePassword action is refused with a localized error.
		if ( requireCS.equals("false") )
		{
			dn = "";
			if ( action.equals("ChangePassword") )
				throw new Exception(bundle.getString(
					"PwdPolicy.Forgot.Select.Error"));
		}

		// Authentication comes before Action inside Sequence; enabled true, DN cs.Security and
		// action ChangePassword give
		// <ForgottenPassword><Enabled>true</Enabled><Sequence><Authentication><![CDATA[cs.Security]]></Authentication><Action>ChangePassword</Action></Sequence></ForgottenPassword>.
		StringBuffer valueString = new StringBuffer();
		valueString.append(PolicyConstants.START_TAG);
		valueString.append(PolicyConstants.setEnabled(enabled));
		valueString.append(PolicyConstants.START_SEQ);
		valueString.append(PolicyConstants.setAuth(dn));
		valueString.append(PolicyConstants.setAction(action));
		valueString.append(PolicyConstants.END_SEQ);
		valueString.append(PolicyConstants.END_TAG);
		data.put("nsimForgottenAction", valueString.toString());
		data.put("nsimChallengeSetDN", dn);

		return data;
	}
	
	/**
    * Get new forgot settings.
    * 
    * @param enabled enable flag
    * @param dn ChallengeSet DN
    * @param action Action string
    */

	public Object getData( String enabled, String dn, String action )
	{
		HashMap data = new HashMap();

		data.put("nsimForgottenLoginConfig", "true");		
		// The literals None, Select and dots count as no challenge set and become an empty DN.
		// Unlike the request-based variant, the login-config flag is always true and no action is
		// refused.
		if (dn.equals("None") || dn.equals("Select") || dn.equals("dots"))
			dn = "";
			
		StringBuffer valueString = new StringBuffer();
		valueString.append(PolicyConstants.START_TAG);
		valueString.append(PolicyConstants.setEnabled(enabled));
		valueString.append(PolicyConstants.START_SEQ);
		valueString.append(PolicyConstants.setAuth(dn));
		valueString.append(PolicyConstants.setAction(action));
		valueString.append(PolicyConstants.END_SEQ);
		valueString.append(PolicyConstants.END_TAG);
		data.put("nsimForgottenAction", valueString.toString());
		data.put("nsimChallengeSetDN", dn);

		return data;
	}
	
	/**
    * Get default forgot settings.
    * 
    */
	
	public Object getDefaultData()
	{
		HashMap data = new HashMap();
		String enabled = "false";
		String dn = "";
		String action = "";

		// Yields a disabled entry with empty Authentication CDATA and an empty Action, an empty DN
		// that store skips or deletes, and login config true.
		StringBuffer valueString = new StringBuffer();
		valueString.append(PolicyConstants.START_TAG);
		valueString.append(PolicyConstants.setEnabled(enabled));
		valueString.append(PolicyConstants.START_SEQ);
		valueString.append(PolicyConstants.setAuth(dn));
		valueString.append(PolicyConstants.setAction(action));
		valueString.append(PolicyConstants.END_SEQ);
		valueString.append(PolicyConstants.END_TAG);
		data.put("nsimForgottenAction", valueString.toString());
		data.put("nsimChallengeSetDN", dn);
		data.put("nsimForgottenLoginConfig", "true");

		return data;
	}

	/**
    * Show the forgot password settings.
    * 
    * @param session TaskContext the current task context
    * @param params Properties the properties including options to display
    * @param policy NSObject the policy to display
    * @param bundle ResourceBundle the resource bundle
    */
	public void show( TaskContext session, Properties params, NSObject policy, ResourceBundle bundle)
		throws Exception
	{
		// The namespace is needed below to resolve the stored challenge set value to an unrooted
		// display name.
		ObjectEntry entry = (ObjectEntry)session.getAuthenticationBroker().
			getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace)entry.getNamespace();
		String action = "";
		String list = "";
		String enabled = "false";

		ObjectAttribute actionAttr = policy.getAttribute("nsimForgottenAction");

		if ( actionAttr !=null )
		{
			Enumeration values = actionAttr.getValueComponents();
			// Only the first value is parsed; if a root results, a Sequence child is expected
			// under it for the action and authentication to be read.
			ValueComponent comp = (ValueComponent)values.nextElement();
 		    Element root = PolicyUtil.getDocumentRoot(comp.toString());
			if ( root !=null )
			{
				// JDOM's getChildText returns null for a missing child, which the checks below
				// turn into empty strings.
				enabled = root.getChildText(PolicyConstants.ENABLED);
				Element sequenceElem = root.getChild(PolicyConstants.SEQUENCE);
		  		action = sequenceElem.getChildText(PolicyConstants.ACTION);
		  		list = sequenceElem.getChildText(PolicyConstants.AUTHENTICATION);
			}
			if ( enabled != null )
			{
				params.put("Forgotten", enabled);
			}
			else
			{
				params.put("Forgotten", "");
			}
			if ( action != null )
			{
				params.put("forgot", action);
			}
			else
			{
				params.put("forgot", "");
			}
			// RequireCS is true only when the Authentication text is non-empty and the policy also
			// has nsimChallengeSetDN; otherwise it is false with an empty DN.
			if (( list != null ) && ( !list.equals("")) )
			{
				ObjectAttribute csAttr = policy.getAttribute(PolicyConstants.CHALLENGESET_DN_ATTR);
				if ( csAttr !=null )
				{
					values = csAttr.getValueComponents();
					comp = (ValueComponent)values.nextElement();
					String dn = ns.getUnrootedName(ns.getObjectEntry(entry,comp.toString()));
					params.put("RequireCS", "true");
					params.put("ChallengeSetDN", dn);
				}
				else
				{
					params.put("RequireCS", "false");
					params.put("ChallengeSetDN", "");
				}
			}
			else
			{
				params.put("RequireCS", "false");
				params.put("ChallengeSetDN", "");
			}
		}
		else
		{
			params.put("Forgotten", enabled);
			params.put("forgot", action);
			params.put("RequireCS", "false");
			params.put("ChallengeSetDN", "");
		}
		
		// login_Config is set only when the stored flag is exactly true; otherwise any value
		// params already holds for that key stays.
		ObjectAttribute loginConfig = policy.getAttribute("nsimForgottenLoginConfig");
		if ( loginConfig != null )
		{
			Enumeration values = loginConfig.getValueComponents();
			ValueComponent comp = (ValueComponent)values.nextElement();
			String lcon = comp.toString();
			if ( lcon.equals("true") )
			{
				params.put("login_Config", lcon);
			}
		}

	}

	/**
    * Store the password forgot settings.
    * 
    * @param object NSObject the policy to store the settings in
    * @param data HashMap map containing the settings
    */
	public void store( NSObject object, HashMap data)
		throws NamespaceException, SPIException, SnapinVetoException, ComponentCreationException
  	{
  		// Each key is used as an attribute name and each value is cast to String.
  		Set set = data.keySet();
		ObjectEntry entry = object.getObjectEntry();
		NDSNamespace ns = (NDSNamespace)entry.getObjectType().getNamespace();
		Iterator iter = set.iterator();
		while (iter.hasNext())
		{
			String name = (String)iter.next();
			String value = (String)data.get(name);
			ObjectAttribute oa = object.getAttribute(name);
			// With no attribute yet, an empty value writes nothing; otherwise the namespace's
			// definition and its NDS syntax build the sole value of a new attribute.
			if ( oa == null )
			{
				if ( !value.equals("") )
				{
					AttributeDefinition ad = ns.getAttributeDefinition(entry, name);
					NDSSyntax synt = (NDSSyntax)ad.getSyntax();
					ValueComponent vc = synt.createValueComponent(value);
					ObjectAttribute oax = new ObjectAttribute(ad);
					oax.addComponent(vc);
					object.addAttribute(oax);
				}
			}
			else
			{
				// With an existing attribute, a non-empty value replaces only the first value
				// component and an empty one deletes the whole attribute, which is how a blanked
				// DN is cleared.
				if (( oa != null ) && ( !value.equals("")) )
				{
					NDSSyntax synt = (NDSSyntax)oa.getAttributeDefinition().getSyntax();
					ValueComponent vc = synt.createValueComponent(value);
					oa.replaceComponent((ValueComponent)oa.getValueComponents().nextElement(), vc );
				}
				else if (( oa != null ) && ( value.equals("")) )
				{
					object.deleteAttribute(name);
				}
			}
		}
	}
}
