/*
 * Stand-in for the directory admin API's ValueList (outside code): a value made of several
 * fields, such as an Object ACL entry (protected attribute, subject, privileges).
 */
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.ns.nds.ObjectACLFacade;

public class ValueList extends ValueComponent
{
	private final NDSSyntax m_syntax;
	private final String[] m_fields;

	public ValueList(NDSSyntax syntax, String[] fields)
	{
		m_syntax = syntax;
		m_fields = fields.clone();
	}

	public String getField(int index)
	{
		return m_fields[index];
	}

	/** A facade that reads the fields by name; only Object ACL values have one. */
	public Object createFacade()
	{
		return m_syntax == NDSSyntax.SYN_OBJECT_ACL ? new ObjectACLFacade(this) : null;
	}

	public String toString()
	{
		return String.join("#", m_fields);
	}
}
