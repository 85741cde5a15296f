/*
 * Stand-in for the console's AuthenticationBroker (outside code). The session is signed in
 * already (no real sign-in): "NDSNamespace" is the tree's root entry and "JndiLdap" an LDAP
 * context over the same directory.
 */
package com.novell.emframe.dev;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

import javax.naming.NamingException;

public class AuthenticationBroker
{
	private final ObjectEntry m_tree;

	public AuthenticationBroker(ObjectEntry tree)
	{
		m_tree = tree;
	}

	/** The API object of that name, or null. */
	public Object getAPIObject(String name)
	{
		return name.equals("NDSNamespace") ? m_tree : null;
	}

	public Object getAPIObject(String name, Object parameters) throws AuthBrokerException
	{
		try
		{
			if (name.equals("JndiLdap"))
				return new DirectoryLdapContext((NDSNamespace) m_tree.getNamespace());
		}
		catch (NamingException e)
		{
			throw new AuthBrokerException(e.getMessage());
		}
		Object api = getAPIObject(name);
		if (api == null)
			throw new AuthBrokerException("No API object named " + name);
		return api;
	}
}
