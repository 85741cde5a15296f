/*
 * Stand-in for the directory admin API's NSObject (outside code): a detached copy of an entry's
 * attributes; changes reach the directory only through the namespace's create or update.
 */
package com.novell.admin.ns;

import com.novell.application.console.snapin.ObjectEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NSObject
{
	private final ObjectEntry m_entry;
	private final Map<String, ObjectAttribute> m_attributes = new TreeMap<String, ObjectAttribute>(String.CASE_INSENSITIVE_ORDER);

	public NSObject(ObjectEntry entry, Collection<ObjectAttribute> attributes)
	{
		m_entry = entry;
		for (ObjectAttribute attribute : attributes)
			addAttribute(attribute.copy());
	}

	public ObjectEntry getObjectEntry()
	{
		return m_entry;
	}

	public ObjectAttribute getAttribute(String name)
	{
		return m_attributes.get(name);
	}

	public List<ObjectAttribute> getAttributes()
	{
		return new ArrayList<ObjectAttribute>(m_attributes.values());
	}

	public void addAttribute(ObjectAttribute attribute)
	{
		m_attributes.put(attribute.getAttributeDefinition().getName(), attribute);
	}

	public void deleteAttribute(String name)
	{
		m_attributes.remove(name);
	}
}
