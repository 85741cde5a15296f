/*
 * Stand-in for the console snap-in API's ObjectEntry (outside code): a handle on one directory
 * entry. Names are dotted, leaf first (jdoe.users.acme); a backslash escapes '.', '+', '=' and
 * '\' inside a name. The tree root is the only entry without a parent.
 */
package com.novell.application.console.snapin;

import com.novell.admin.ns.AdminNamespace;

public class ObjectEntry
{
	private final ObjectEntry m_parent;
	private final String m_name;
	private final ObjectType m_type;

	public ObjectEntry(AdminNamespace namespace, ObjectEntry parent, String name, String className)
	{
		m_parent = parent;
		m_name = name;
		m_type = new ObjectType(className, namespace);
	}

	public AdminNamespace getNamespace()
	{
		return m_type.getNamespace();
	}

	public ObjectType getObjectType()
	{
		return m_type;
	}

	public String getName()
	{
		return m_name;
	}

	public ObjectEntry getParent()
	{
		return m_parent;
	}

	public ObjectEntry getRoot()
	{
		return m_parent == null ? this : m_parent.getRoot();
	}

	/** The dotted name without the tree; the tree root answers its own name. */
	public String getFullName()
	{
		if (m_parent == null)
			return m_name;
		StringBuffer leaf = new StringBuffer();
		for (int i = 0; i < m_name.length(); i++)
		{
			char c = m_name.charAt(i);
			if (c == '.' || c == '+' || c == '=' || c == '\\')
				leaf.append('\\');
			leaf.append(c);
		}
		return m_parent.m_parent == null ? leaf.toString() : leaf + "." + m_parent.getFullName();
	}
}
