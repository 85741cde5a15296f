/*
 * Stand-in for the directory admin API's NDSNamespace (outside code): an in-memory directory tree
 * checked against the schema. The starting tree is read from a plain data file, one entry a line,
 * parents first, fields split by '|':
 *   dotted name | class | attribute=value | attribute=value ...
 * The first entry line names the tree root. Readers get detached NSObject copies; create, update
 * and delete write back; a deleted entry's name is dropped from the Distinguished Name values of
 * the others, as the directory server does. A name that does not exist gives UniqueSPIException -601.
 */
package com.novell.admin.ns.nds;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NDSNamespace extends AdminNamespace
{
	private static final int ERR_NO_SUCH_ENTRY = -601;
	private static final int ERR_NO_SUCH_ATTRIBUTE = -603;
	private static final int ERR_ENTRY_ALREADY_EXISTS = -606;
	private static final int ERR_ILLEGAL_CONTAINMENT = -611;
	private static final int ERR_ILLEGAL_ATTRIBUTE = -612;
	private static final int ERR_ENTRY_IS_NOT_LEAF = -654;

	private final NDSSchemaDefinition m_schema;
	private final ObjectEntry m_root;
	private final ObjectEntry m_public;
	private final String m_login;
	private final Map<String, Stored> m_entries = new HashMap<String, Stored>();

	/** One entry as the directory holds it. */
	private static class Stored
	{
		ObjectEntry m_entry;
		Collection<ObjectAttribute> m_attributes;
		long m_modified;
	}

	/**
	 * @param login dotted name of the entry the session is signed in as
	 */
	public NDSNamespace(Reader schema, Reader tree, String login) throws IOException
	{
		m_schema = new NDSSchemaDefinition(new BufferedReader(schema));
		m_login = login;
		BufferedReader in = new BufferedReader(tree);
		ObjectEntry root = null;
		String line;
		while ((line = in.readLine()) != null)
		{
			String[] f = fields(line);
			if (f.length == 0)
				continue;
			if (root == null)
			{
				root = new ObjectEntry(this, null, f[0], f[1]);
				continue;
			}
			try
			{
				int leaf = leafEnd(f[0]);
				ObjectEntry parent = leaf < 0 ? root : getObjectEntry(f[0].substring(leaf + 1));
				ObjectEntry entry = createObjectEntry(parent, leaf < 0 ? f[0] : f[0].substring(0, leaf), f[1]);
				NSObject object = createNSObject(entry, new Vector());
				for (int i = 2; i < f.length; i++)
				{
					String name = f[i].substring(0, f[i].indexOf('=')).trim();
					ObjectAttribute attribute = object.getAttribute(name);
					if (attribute == null)
						object.addAttribute(attribute = new ObjectAttribute(getAttributeDefinition(entry, name)));
					attribute.addComponent(attribute.getAttributeDefinition().getSyntax()
						.createValueComponent(f[i].substring(f[i].indexOf('=') + 1).trim()));
				}
				create(object);
			}
			catch (Exception e)
			{
				throw new IOException("Bad tree line: " + line + ": " + e.getMessage());
			}
		}
		m_root = root;
		m_public = new ObjectEntry(this, root, "[Public]", "[Public]");
	}

	/** The trimmed '|' separated fields of a data file line; none for a blank or comment line. */
	static String[] fields(String line)
	{
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#"))
			return new String[0];
		String[] f = line.split("\\|", -1);
		for (int i = 0; i < f.length; i++)
			f[i] = f[i].trim();
		return f;
	}

	/** Index of the dot that ends the leaf name of a dotted name, or -1. */
	private static int leafEnd(String dn)
	{
		for (int i = 0; i < dn.length(); i++)
		{
			if (dn.charAt(i) == '\\')
				i++;
			else if (dn.charAt(i) == '.')
				return i;
		}
		return -1;
	}

	private static String key(String dn)
	{
		return (dn.startsWith(".") ? dn.substring(1) : dn).toLowerCase();
	}

	private String key(ObjectEntry entry)
	{
		return key(getUnrootedName(entry));
	}

	private Stored stored(ObjectEntry entry) throws SPIException
	{
		Stored stored = m_entries.get(key(entry));
		if (stored == null)
			throw new UniqueSPIException(ERR_NO_SUCH_ENTRY, "No such entry: " + getUnrootedName(entry));
		return stored;
	}

	public NDSSchemaDefinition getSchemaDefinition(ObjectEntry entry) throws SPIException
	{
		return m_schema;
	}

	public AttributeDefinition getAttributeDefinition(ObjectEntry entry, String name) throws SPIException
	{
		AttributeDefinition definition = m_schema.getAttributeDefinition(name);
		if (definition == null)
			throw new UniqueSPIException(ERR_NO_SUCH_ATTRIBUTE, "No such attribute in the schema: " + name);
		return definition;
	}

	/** The entry of a dotted name, looked up from the tree root whatever the context. */
	public ObjectEntry getObjectEntry(ObjectEntry context, String dn) throws SPIException
	{
		return getObjectEntry(dn);
	}

	public ObjectEntry getObjectEntry(String dn) throws SPIException
	{
		String key = key(dn);
		if (key.isEmpty())
			return m_root;
		if (key.equals("[public]"))
			return m_public;
		Stored stored = m_entries.get(key);
		if (stored == null)
			throw new UniqueSPIException(ERR_NO_SUCH_ENTRY, "No such entry: " + dn);
		return stored.m_entry;
	}

	public String getUnrootedName(ObjectEntry entry)
	{
		return entry.getParent() == null ? "" : entry.getFullName();
	}

	public ObjectEntry getAuthenticatedIdentity(ObjectEntry context) throws SPIException
	{
		return getObjectEntry(m_login);
	}

	public String getLastModificationTime(ObjectEntry entry) throws SPIException
	{
		return new Date(stored(entry).m_modified).toString();
	}

	public NSObject getDetails(ObjectEntry entry) throws SPIException
	{
		Stored stored = stored(entry);
		return new NSObject(stored.m_entry, stored.m_attributes);
	}

	public ObjectAttribute getAttribute(ObjectEntry entry, String name) throws SPIException
	{
		return getDetails(entry).getAttribute(name);
	}

	/** A handle for an entry still to be created; a backslash in the name escapes the next character. */
	public ObjectEntry createObjectEntry(ObjectEntry parent, String name, String className)
	{
		return new ObjectEntry(this, parent, name.replaceAll("\\\\(.)", "$1"), className);
	}

	public NSObject createNSObject(ObjectEntry entry, Vector attributes)
	{
		return new NSObject(entry, attributes);
	}

	public void create(NSObject object) throws SnapinVetoException, SPIException
	{
		ObjectEntry entry = object.getObjectEntry();
		String name = getUnrootedName(entry);
		if (m_entries.containsKey(key(entry)))
			throw new UniqueSPIException(ERR_ENTRY_ALREADY_EXISTS, "Entry already exists: " + name);
		ObjectEntry parent = entry.getParent();
		if (parent.getParent() != null)
			stored(parent);
		ClassDefinition definition = m_schema.getClassDefinition(entry.getObjectType().getName());
		boolean allowed = false;
		for (String container : definition == null ? new String[0] : definition.getContainmentClasses())
			allowed |= m_schema.isSubClassOf(parent.getObjectType().getName(), container);
		if (!allowed)
			throw new UniqueSPIException(ERR_ILLEGAL_CONTAINMENT, "A " + entry.getObjectType().getName()
				+ " may not be created in " + parent.getObjectType().getName() + " " + getUnrootedName(parent));
		Stored stored = new Stored();
		stored.m_entry = entry;
		write(stored, object);
		m_entries.put(key(entry), stored);
	}

	public void update(NSObject object) throws SnapinVetoException, SPIException
	{
		write(stored(object.getObjectEntry()), object);
	}

	private void write(Stored stored, NSObject object) throws SPIException
	{
		List<ObjectAttribute> attributes = new ArrayList<ObjectAttribute>();
		for (ObjectAttribute attribute : object.getAttributes())
		{
			AttributeDefinition definition = attribute.getAttributeDefinition();
			if (definition.isSingleValued() && attribute.getComponentCount() > 1)
				throw new UniqueSPIException(ERR_ILLEGAL_ATTRIBUTE, definition.getName() + " holds a single value");
			if (attribute.getComponentCount() > 0)
				attributes.add(attribute.copy());
		}
		stored.m_attributes = attributes;
		stored.m_modified = System.currentTimeMillis();
	}

	/**
	 * Removes a leaf entry and drops its name from the Distinguished Name values of the others; a
	 * container that still holds entries is refused.
	 */
	public void delete(ObjectEntry entry) throws SnapinVetoException, SPIException
	{
		stored(entry);
		String key = key(entry);
		for (Stored other : m_entries.values())
		{
			if (key(other.m_entry.getParent()).equals(key))
				throw new UniqueSPIException(ERR_ENTRY_IS_NOT_LEAF, "Entry holds other entries: " + getUnrootedName(entry));
		}
		m_entries.remove(key);
		for (Stored other : m_entries.values())
		{
			for (Iterator<ObjectAttribute> it = other.m_attributes.iterator(); it.hasNext();)
			{
				ObjectAttribute attribute = it.next();
				if (attribute.getAttributeDefinition().getSyntax() != NDSSyntax.SYN_DIST_NAME)
					continue;
				for (Object value : Collections.list(attribute.getValueComponents()))
				{
					if (key(value.toString()).equals(key))
						attribute.removeComponent((ValueComponent) value);
				}
				if (attribute.getComponentCount() == 0)
					it.remove();
			}
		}
	}

	/**
	 * The children of an entry, or its whole subtree when the modifier says so, kept by class (and
	 * sub classes when asked) and by the attribute conditions of a FilterResultModifier; sorted
	 * by name.
	 */
	public ObjectEntryEnumeration getChildren(ObjectEntry base, ResultModifier modifier) throws SPIException
	{
		List<ObjectEntry> found = new ArrayList<ObjectEntry>();
		String baseKey = key(base);
		for (Stored stored : m_entries.values())
		{
			boolean inScope = false;
			for (ObjectEntry parent = stored.m_entry.getParent(); parent != null && !inScope; parent = parent.getParent())
			{
				inScope = key(parent).equals(baseKey);
				if (!modifier.isSubContainerSearch())
					break;
			}
			if (inScope && matches(stored, modifier))
				found.add(stored.m_entry);
		}
		Collections.sort(found, new Comparator<ObjectEntry>()
		{
			public int compare(ObjectEntry a, ObjectEntry b)
			{
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return new ObjectEntryEnumeration(found);
	}

	private boolean matches(Stored stored, ResultModifier modifier)
	{
		String className = stored.m_entry.getObjectType().getName();
		boolean include = modifier.isIncludeSubClasses();
		ResultModifierFilterEntry[] filters = modifier.getFilters();
		boolean match = filters.length == 0;
		for (ResultModifierFilterEntry filter : filters)
			match |= filter.matchesName(stored.m_entry.getName()) && isOfClass(className, filter.getTypeFilter(), include);
		if (match && modifier instanceof FilterResultModifier)
		{
			FilterResultModifier.Filter[] frmFilters = ((FilterResultModifier) modifier).getFRMFilters();
			match = frmFilters.length == 0;
			NSObject object = new NSObject(stored.m_entry, stored.m_attributes);
			for (FilterResultModifier.Filter filter : frmFilters)
				match |= isOfClass(className, new String[] { filter.getClassName() }, include) && filter.matches(object);
		}
		return match;
	}

	private boolean isOfClass(String className, String[] classes, boolean includeSubClasses)
	{
		for (String wanted : classes)
		{
			if (wanted.equalsIgnoreCase(className) || (includeSubClasses && m_schema.isSubClassOf(className, wanted)))
				return true;
		}
		return false;
	}
}
