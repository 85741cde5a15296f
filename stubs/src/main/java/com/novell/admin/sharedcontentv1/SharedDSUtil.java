/*
 * Stand-in for the shared content library's SharedDSUtil (outside code): directory helpers over
 * the namespace API.
 */
package com.novell.admin.sharedcontentv1;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import novell.jclient.JCException;

public class SharedDSUtil
{
	public static ObjectEntry getOEFromDN(NDSNamespace namespace, String dn) throws SPIException
	{
		return namespace.getObjectEntry(dn);
	}

	public static String getDNFromOE(ObjectEntry entry)
	{
		return ((NDSNamespace) entry.getNamespace()).getUnrootedName(entry);
	}

	public static NSObject getNSOFromOE(ObjectEntry entry) throws SPIException
	{
		return ((NDSNamespace) entry.getNamespace()).getDetails(entry);
	}

	public static void removeObject(ObjectEntry entry) throws SnapinVetoException, SPIException
	{
		((NDSNamespace) entry.getNamespace()).delete(entry);
	}

	/** The dotted names of the entries whose Distinguished Name attributes name this entry. */
	public static String[] getReferencesFromOE(NDSNamespace namespace, ObjectEntry entry) throws JCException, SPIException
	{
		String dn = namespace.getUnrootedName(entry);
		ResultModifier everything = new ResultModifier("References");
		everything.setSubContainerSearch(true);
		List<String> references = new ArrayList<String>();
		ObjectEntryEnumeration all = namespace.getChildren(entry.getRoot(), everything);
		while (all.hasMoreElements())
		{
			ObjectEntry other = all.next();
			String otherDN = namespace.getUnrootedName(other);
			for (ObjectAttribute attribute : namespace.getDetails(other).getAttributes())
			{
				if (attribute.getAttributeDefinition().getSyntax() != NDSSyntax.SYN_DIST_NAME)
					continue;
				for (Object value : Collections.list(attribute.getValueComponents()))
				{
					if (value.toString().equalsIgnoreCase(dn) && !references.contains(otherDN))
						references.add(otherDN);
				}
			}
		}
		return references.toArray(new String[references.size()]);
	}

	public static boolean isAttributeDefinedInSchema(NDSNamespace namespace, ObjectEntry entry, String name) throws SPIException
	{
		return namespace.getSchemaDefinition(entry).getAttributeDefinition(name) != null;
	}

	/** Adds one value to the object's attribute, creating the attribute when it has none. */
	public static void addAttribute(NSObject object, String name, String value) throws SPIException, ComponentCreationException
	{
		ObjectAttribute attribute = object.getAttribute(name);
		if (attribute == null)
		{
			ObjectEntry entry = object.getObjectEntry();
			attribute = new ObjectAttribute(((NDSNamespace) entry.getNamespace()).getAttributeDefinition(entry, name));
			object.addAttribute(attribute);
		}
		attribute.addComponent(attribute.getAttributeDefinition().getSyntax().createValueComponent(value));
	}

	/** The attribute's values as text; none when it is absent. */
	public static String[] getCEStringsFromAttribute(NSObject object, String name)
	{
		ObjectAttribute attribute = object.getAttribute(name);
		List<String> values = new ArrayList<String>();
		for (Object value : attribute == null ? new ArrayList<Object>() : Collections.list(attribute.getValueComponents()))
			values.add(value.toString());
		return values.toArray(new String[values.size()]);
	}

	/** Replaces the attribute's values; no values remove the attribute. */
	public static void updateCEStringsAttribute(NSObject object, String[] values, String name) throws SPIException, ComponentCreationException
	{
		object.deleteAttribute(name);
		for (String value : values)
			addAttribute(object, name, value);
	}
}
