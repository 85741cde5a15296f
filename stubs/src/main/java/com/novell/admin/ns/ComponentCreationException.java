/*
 * Stand-in for the directory admin API's ComponentCreationException (outside code): a value that
 * its attribute's syntax does not accept.
 */
package com.novell.admin.ns;

public class ComponentCreationException extends Exception
{
	public ComponentCreationException(String message)
	{
		super(message);
	}
}
