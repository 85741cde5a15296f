/*
 * Stand-in for the console snap-in API's ObjectType (outside code): the class of a directory
 * entry and the namespace it lives in.
 */
package com.novell.application.console.snapin;

import com.novell.admin.ns.AdminNamespace;

public class ObjectType
{
	private final String m_name;
	private final AdminNamespace m_namespace;

	public ObjectType(String name, AdminNamespace namespace)
	{
		m_name = name;
		m_namespace = namespace;
	}

	public String getName()
	{
		return m_name;
	}

	public AdminNamespace getNamespace()
	{
		return m_namespace;
	}
}
