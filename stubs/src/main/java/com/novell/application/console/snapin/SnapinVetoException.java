/*
 * Stand-in for the console snap-in API's SnapinVetoException (outside code): a change refused by
 * the directory.
 */
package com.novell.application.console.snapin;

public class SnapinVetoException extends Exception
{
	public SnapinVetoException(String message)
	{
		super(message);
	}
}
