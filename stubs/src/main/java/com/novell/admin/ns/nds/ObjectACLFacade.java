/*
 * Stand-in for the directory admin API's ObjectACLFacade (outside code): reads and builds Object
 * ACL values (protected attribute, subject, privileges).
 */
package com.novell.admin.ns.nds;

import com.novell.admin.ns.ValueList;

public class ObjectACLFacade
{
	private final ValueList m_value;

	public ObjectACLFacade(ValueList value)
	{
		m_value = value;
	}

	public static ValueList createValueList(String protectedAttribute, String subjectName, long privileges, NDSSyntax syntax)
	{
		return new ValueList(syntax, new String[] { protectedAttribute, subjectName, Long.toString(privileges) });
	}

	public String getProtectedAttrName()
	{
		return m_value.getField(0);
	}

	public String getSubjectName()
	{
		return m_value.getField(1);
	}

	public long getPrivileges()
	{
		return Long.parseLong(m_value.getField(2));
	}
}
