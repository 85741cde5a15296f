/*
 * Stand-in for the console's PageException (outside code): a property page refused what was
 * posted; the message is the detail.
 */
package com.novell.emframe.dev;

public class PageException extends Exception
{
	public PageException(String title, String detail)
	{
		super(title + ": " + detail);
	}

	public PageException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
