/*
 * Stand-in for the console snap-in API's ObjectEntryEnumeration (outside code): the entries a
 * search found; next() answers null once they are used up.
 */
package com.novell.application.console.snapin;

import java.util.Iterator;
import java.util.List;

public class ObjectEntryEnumeration
{
	private final Iterator<ObjectEntry> m_entries;

	public ObjectEntryEnumeration(List<ObjectEntry> entries)
	{
		m_entries = entries.iterator();
	}

	public boolean hasMoreElements()
	{
		return m_entries.hasNext();
	}

	public ObjectEntry next()
	{
		return m_entries.hasNext() ? m_entries.next() : null;
	}
}
