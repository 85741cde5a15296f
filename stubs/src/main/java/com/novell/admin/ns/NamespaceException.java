/*
 * Stand-in for the directory admin API's NamespaceException (outside code).
 */
package com.novell.admin.ns;

public class NamespaceException extends Exception
{
	public NamespaceException(String message)
	{
		super(message);
	}
}
