/*
 * Stand-in for the directory admin API's NDSSchemaDefinition (outside code): the schema read from
 * a plain data file. Each line is a class or an attribute, fields split by '|':
 *   class | name | super classes | classes that may contain it | naming attribute
 *   attr  | name | syntax name | single or multi
 * Lists are comma separated; '#' starts a comment line.
 */
package com.novell.admin.ns.nds;

import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ClassDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NDSSchemaDefinition
{
	private final Map<String, ClassDefinition> m_classes = new TreeMap<String, ClassDefinition>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, AttributeDefinition> m_attributes = new TreeMap<String, AttributeDefinition>(String.CASE_INSENSITIVE_ORDER);

	public NDSSchemaDefinition(BufferedReader in) throws IOException
	{
		String line;
		while ((line = in.readLine()) != null)
		{
			String[] f = NDSNamespace.fields(line);
			if (f.length == 0)
				continue;
			if (f[0].equals("class") && f.length == 5)
				m_classes.put(f[1], new ClassDefinition(f[1], list(f[2]), list(f[3]), f[4]));
			else if (f[0].equals("attr") && f.length == 4 && NDSSyntax.forName(f[2]) != null)
				m_attributes.put(f[1], new AttributeDefinition(f[1], NDSSyntax.forName(f[2]), f[3].equals("single")));
			else
				throw new IOException("Bad schema line: " + line);
		}
	}

	private static String[] list(String text)
	{
		return text.isEmpty() ? new String[0] : text.split("\\s*,\\s*");
	}

	public boolean isClassDefined(String name)
	{
		return m_classes.containsKey(name);
	}

	/** The class of that name, or null. */
	public ClassDefinition getClassDefinition(String name)
	{
		return m_classes.get(name);
	}

	/** The attribute of that name, or null. */
	public AttributeDefinition getAttributeDefinition(String name)
	{
		return m_attributes.get(name);
	}

	public AttributeDefinition[] getAttributeDefinitions()
	{
		return m_attributes.values().toArray(new AttributeDefinition[m_attributes.size()]);
	}

	/** Every class below the named one, through any number of super class steps. */
	public ClassDefinition[] getSubClasses(String name)
	{
		List<ClassDefinition> result = new ArrayList<ClassDefinition>();
		for (ClassDefinition definition : m_classes.values())
		{
			if (!definition.getName().equalsIgnoreCase(name) && isSubClassOf(definition.getName(), name))
				result.add(definition);
		}
		return result.toArray(new ClassDefinition[result.size()]);
	}

	/** True when the class is the ancestor or descends from it. */
	public boolean isSubClassOf(String className, String ancestor)
	{
		if (className.equalsIgnoreCase(ancestor))
			return true;
		ClassDefinition definition = m_classes.get(className);
		for (String superClass : definition == null ? new String[0] : definition.getSuperClasses())
		{
			if (isSubClassOf(superClass, ancestor))
				return true;
		}
		return false;
	}
}
