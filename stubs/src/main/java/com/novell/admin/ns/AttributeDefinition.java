/*
 * Stand-in for the directory admin API's AttributeDefinition (outside code): an attribute of the
 * schema, with its syntax and whether it holds one value or many.
 */
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class AttributeDefinition
{
	private final String m_name;
	private final NDSSyntax m_syntax;
	private final boolean m_singleValued;

	public AttributeDefinition(String name, NDSSyntax syntax, boolean singleValued)
	{
		m_name = name;
		m_syntax = syntax;
		m_singleValued = singleValued;
	}

	public String getName()
	{
		return m_name;
	}

	public NDSSyntax getSyntax()
	{
		return m_syntax;
	}

	public boolean isSingleValued()
	{
		return m_singleValued;
	}
}
