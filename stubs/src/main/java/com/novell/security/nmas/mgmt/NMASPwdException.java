/*
 * Stand-in for the password-management extension's NMASPwdException (outside code), with its
 * return code.
 */
package com.novell.security.nmas.mgmt;

public class NMASPwdException extends Exception
{
	private final int m_retCode;

	public NMASPwdException(int retCode, String message)
	{
		super(message);
		m_retCode = retCode;
	}

	public int getNmasRetCode()
	{
		return m_retCode;
	}
}
