/*
 * Stand-in for the directory admin API's ObjectAttribute (outside code): one attribute of a
 * detached entry copy and its values.
 */
package com.novell.admin.ns;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectAttribute
{
	private final AttributeDefinition m_definition;
	private final Vector<ValueComponent> m_values = new Vector<ValueComponent>();

	public ObjectAttribute(AttributeDefinition definition)
	{
		m_definition = definition;
	}

	public AttributeDefinition getAttributeDefinition()
	{
		return m_definition;
	}

	public Enumeration getValueComponents()
	{
		return new Vector<ValueComponent>(m_values).elements();
	}

	public int getComponentCount()
	{
		return m_values.size();
	}

	public void addComponent(ValueComponent value)
	{
		m_values.add(value);
	}

	public void replaceComponent(ValueComponent oldValue, ValueComponent newValue)
	{
		m_values.set(m_values.indexOf(oldValue), newValue);
	}

	public void removeComponent(ValueComponent value)
	{
		m_values.remove(value);
	}

	public void removeAllComponents()
	{
		m_values.clear();
	}

	public ObjectAttribute copy()
	{
		ObjectAttribute copy = new ObjectAttribute(m_definition);
		copy.m_values.addAll(m_values);
		return copy;
	}
}
