/*
 * Stand-in for the directory admin API's NDSSyntax (outside code): the syntaxes of the stand-in
 * schema. Text syntaxes take any text, Integer and Boolean check theirs, Stream values come from
 * a StreamFactory and Object ACL values from ObjectACLFacade.
 */
package com.novell.admin.ns.nds;

import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.StreamFactory;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;

public class NDSSyntax
{
	public static final NDSSyntax SYN_CE_STRING = new NDSSyntax("Case Exact String");
	public static final NDSSyntax SYN_CI_STRING = new NDSSyntax("Case Ignore String");
	public static final NDSSyntax SYN_NU_STRING = new NDSSyntax("Numeric String");
	public static final NDSSyntax SYN_PR_STRING = new NDSSyntax("Printable String");
	public static final NDSSyntax SYN_TEL_NUMBER = new NDSSyntax("Telephone Number");
	public static final NDSSyntax SYN_CI_LIST = new NDSSyntax("Case Ignore List");
	public static final NDSSyntax SYN_PO_ADDRESS = new NDSSyntax("Postal Address");
	public static final NDSSyntax SYN_CLASS_NAME = new NDSSyntax("Class Name");
	public static final NDSSyntax SYN_DIST_NAME = new NDSSyntax("Distinguished Name");
	public static final NDSSyntax SYN_INTEGER = new NDSSyntax("Integer");
	public static final NDSSyntax SYN_BOOLEAN = new NDSSyntax("Boolean");
	public static final NDSSyntax SYN_STREAM = new NDSSyntax("Stream");
	public static final NDSSyntax SYN_OBJECT_ACL = new NDSSyntax("Object ACL");

	private static final NDSSyntax[] ALL = { SYN_CE_STRING, SYN_CI_STRING, SYN_NU_STRING, SYN_PR_STRING,
		SYN_TEL_NUMBER, SYN_CI_LIST, SYN_PO_ADDRESS, SYN_CLASS_NAME, SYN_DIST_NAME, SYN_INTEGER, SYN_BOOLEAN,
		SYN_STREAM, SYN_OBJECT_ACL };

	private final String m_name;

	private NDSSyntax(String name)
	{
		m_name = name;
	}

	/** The syntax of that name, or null. */
	public static NDSSyntax forName(String name)
	{
		for (NDSSyntax syntax : ALL)
		{
			if (syntax.m_name.equalsIgnoreCase(name))
				return syntax;
		}
		return null;
	}

	public String getName()
	{
		return m_name;
	}

	public ValueComponent createValueComponent(String text) throws ComponentCreationException
	{
		if (this == SYN_STREAM || this == SYN_OBJECT_ACL)
			throw new ComponentCreationException("A " + m_name + " value is not made from text");
		if (this == SYN_BOOLEAN && !text.equals("true") && !text.equals("false"))
			throw new ComponentCreationException("Not a Boolean: " + text);
		if (this == SYN_INTEGER)
		{
			try
			{
				Integer.parseInt(text);
			}
			catch (NumberFormatException e)
			{
				throw new ComponentCreationException("Not an Integer: " + text);
			}
		}
		return new StringValue(this, text);
	}

	public ValueComponent createValueComponent(StreamFactory factory) throws ComponentCreationException
	{
		if (this != SYN_STREAM)
			throw new ComponentCreationException("A " + m_name + " value is not made from a stream");
		return new StreamValue(factory);
	}
}
