/*
 * Stand-in for the directory admin API's UniqueSPIException (outside code): a provider failure
 * with the directory's error code, -601 meaning "no such entry".
 */
package com.novell.admin.common.exceptions;

public class UniqueSPIException extends SPIException
{
	private final int m_errorCode;

	public UniqueSPIException(int errorCode, String message)
	{
		super(message + " (" + errorCode + ")");
		m_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}
}
