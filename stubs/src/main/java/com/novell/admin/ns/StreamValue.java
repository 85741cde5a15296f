/*
 * Stand-in for the directory admin API's StreamValue (outside code): a Stream-syntax value, read
 * through a new stream on each call of getValue.
 */
package com.novell.admin.ns;

import java.io.InputStream;

public class StreamValue extends ValueComponent
{
	private final StreamFactory m_factory;

	public StreamValue(StreamFactory factory)
	{
		m_factory = factory;
	}

	public InputStream getValue()
	{
		return m_factory.getInputStream();
	}
}
