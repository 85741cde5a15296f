/*
 * Stand-in for the directory admin API's SPIException (outside code): a failure reported by the
 * directory service provider.
 */
package com.novell.admin.common.exceptions;

public class SPIException extends Exception
{
	public SPIException(String message)
	{
		super(message);
	}
}
