package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.StreamFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Supplies the password exclude list, one password a line, as the value of the Stream-syntax
 * attribute nspmExcludeList. The text is held as UTF-8, which PolicyUtil.readStreamAttr reads
 * back; every read gets a stream of its own.
 */
public class ExcludeListStreamFactory implements StreamFactory
{
	private byte[] m_data;

	public ExcludeListStreamFactory(String excludeList) throws UnsupportedEncodingException
	{
		m_data = excludeList.getBytes("utf-8");
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(m_data);
	}
}
