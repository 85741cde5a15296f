package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * The objects a password policy is assigned to. The policy lists them in nsimAssignments and each
 * of them names the policy in nspmPasswordPolicyDN. Pages and requests carry the list as the
 * packed Policy_Assign value.
 */
public class Assignments
{
	private static final String ASSIGNMENTS_ATTR = "nsimAssignments";

	private TaskContext m_context;

	public Assignments(TaskContext context)
	{
		m_context = context;
	}

	/**
	 * The assigned DNs from the packed Policy_Assign value; an empty array when there is none.
	 */
	public Object getData(HttpServletRequest request)
	{
		String[] list = eMFrameUtils.unpack(request.getParameter(PolicyConstants.ASSIGN_POLICY), m_context);
		return (list == null) ? new String[0] : list;
	}

	/**
	 * The object's nspmPasswordPolicyDN attribute when it already has a policy, else null.
	 */
	public Object isAssigned(String dn) throws SPIException
	{
		ObjectEntry root = (ObjectEntry)m_context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)root.getNamespace();
		return namespace.getAttribute(namespace.getObjectEntry(root, dn), PolicyConstants.PASSWORD_POLICY_DN_ATTR);
	}

	public void show(Properties properties, String[] list)
	{
		properties.put(PolicyConstants.ASSIGN_POLICY, eMFrameUtils.pack(list, m_context));
	}

	public void show(Properties properties, NSObject policy)
	{
		ArrayList list = new ArrayList();
		ObjectAttribute assigned = policy.getAttribute(ASSIGNMENTS_ATTR);
		if (assigned != null)
		{
			for (Enumeration e = assigned.getValueComponents(); e.hasMoreElements();)
				list.add(e.nextElement().toString());
		}
		show(properties, (String[])list.toArray(new String[list.size()]));
	}

	/**
	 * Assigns a new policy: the policy lists the objects, and each object is written naming the
	 * policy. The policy itself is written by the caller.
	 */
	public void store(NSObject policy, String[] list)
		throws SPIException, SnapinVetoException, ComponentCreationException
	{
		store(policy, list, false);
	}

	/**
	 * As store(policy, list); with existing, the objects the policy listed before and the list
	 * drops stop naming the policy.
	 */
	public void store(NSObject policy, String[] list, boolean existing)
		throws SPIException, SnapinVetoException, ComponentCreationException
	{
		if (list == null)
			list = new String[0];
		ObjectEntry entry = policy.getObjectEntry();
		NDSNamespace namespace = (NDSNamespace)entry.getNamespace();
		String policyDN = namespace.getUnrootedName(entry);

		ObjectAttribute before = policy.getAttribute(ASSIGNMENTS_ATTR);
		if (existing && before != null)
		{
			for (Enumeration e = before.getValueComponents(); e.hasMoreElements();)
			{
				String dn = e.nextElement().toString();
				if (!contains(list, dn))
					clear(namespace, dn, policyDN);
			}
		}

		setValues(policy, ASSIGNMENTS_ATTR, list);
		for (int i = 0; i < list.length; i++)
		{
			NSObject object = namespace.getDetails(namespace.getObjectEntry(list[i]));
			setValues(object, PolicyConstants.PASSWORD_POLICY_DN_ATTR, new String[] { policyDN });
			namespace.update(object);
		}
	}

	/**
	 * The object stops naming the policy; an object no longer in the tree names none.
	 */
	private static void clear(NDSNamespace namespace, String dn, String policyDN)
		throws SPIException, SnapinVetoException
	{
		try
		{
			NSObject object = namespace.getDetails(namespace.getObjectEntry(dn));
			ObjectAttribute named = object.getAttribute(PolicyConstants.PASSWORD_POLICY_DN_ATTR);
			if (named != null && named.getValueComponents().nextElement().toString().equalsIgnoreCase(policyDN))
			{
				object.deleteAttribute(PolicyConstants.PASSWORD_POLICY_DN_ATTR);
				namespace.update(object);
			}
		}
		catch (UniqueSPIException e)
		{
			if (e.getErrorCode() != -601)
				throw e;
		}
	}

	private static boolean contains(String[] list, String dn)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].equalsIgnoreCase(dn))
				return true;
		}
		return false;
	}

	/**
	 * Replaces the attribute's values on the object; no values delete the attribute.
	 */
	private static void setValues(NSObject object, String name, String[] values)
		throws SPIException, ComponentCreationException
	{
		object.deleteAttribute(name);
		if (values.length == 0)
			return;
		ObjectEntry entry = object.getObjectEntry();
		AttributeDefinition def = ((NDSNamespace)entry.getNamespace()).getAttributeDefinition(entry, name);
		ObjectAttribute attr = new ObjectAttribute(def);
		for (int i = 0; i < values.length; i++)
		{
			attr.addComponent(((NDSSyntax)def.getSyntax()).createValueComponent(values[i]));
		}
		object.addAttribute(attr);
	}
}
