/*
 * Stand-in for the directory admin API's ClassDefinition (outside code): a class of the schema,
 * its super classes, the classes that may contain its entries and its naming attribute.
 */
package com.novell.admin.ns;

public class ClassDefinition
{
	private final String m_name;
	private final String[] m_superClasses;
	private final String[] m_containmentClasses;
	private final String m_namingAttribute;

	public ClassDefinition(String name, String[] superClasses, String[] containmentClasses, String namingAttribute)
	{
		m_name = name;
		m_superClasses = superClasses;
		m_containmentClasses = containmentClasses;
		m_namingAttribute = namingAttribute;
	}

	public String getName()
	{
		return m_name;
	}

	public String[] getSuperClasses()
	{
		return m_superClasses;
	}

	public String[] getContainmentClasses()
	{
		return m_containmentClasses;
	}

	public String getNamingAttribute()
	{
		return m_namingAttribute;
	}
}
