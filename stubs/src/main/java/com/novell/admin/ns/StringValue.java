/*
 * Stand-in for the directory admin API's StringValue (outside code): a value held as text.
 */
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class StringValue extends ValueComponent
{
	private final String m_value;

	public StringValue(NDSSyntax syntax, String value)
	{
		m_value = value;
	}

	public String toString()
	{
		return m_value;
	}
}
