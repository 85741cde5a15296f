/*
 * Stand-in for the console's AuthBrokerException (outside code): the broker could not hand out
 * an API object.
 */
package com.novell.emframe.dev;

public class AuthBrokerException extends Exception
{
	public AuthBrokerException(String message)
	{
		super(message);
	}
}
