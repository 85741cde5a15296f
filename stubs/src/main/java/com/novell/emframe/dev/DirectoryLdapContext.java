/*
 * Stand-in for the LDAP connection the console hands out as "JndiLdap" (outside code): reads
 * entries of the stand-in directory by LDAP name. Only getAttributes is served; Distinguished
 * Name values come back as LDAP names.
 */
package com.novell.emframe.dev;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;

import java.util.Collections;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.InitialLdapContext;

class DirectoryLdapContext extends InitialLdapContext
{
	private final NDSNamespace m_namespace;

	DirectoryLdapContext(NDSNamespace namespace) throws NamingException
	{
		m_namespace = namespace;
	}

	public Attributes getAttributes(String name, String[] attributeIds) throws NamingException
	{
		MappingObject mapping = new MappingObject(m_namespace);
		NSObject object;
		try
		{
			object = m_namespace.getDetails(m_namespace.getObjectEntry(mapping.LDAPNameToNDSName(name, false, false)));
		}
		catch (SPIException e)
		{
			throw new NameNotFoundException(e.getMessage());
		}
		Attributes result = new BasicAttributes(true);
		for (String id : attributeIds)
		{
			ObjectAttribute attribute = object.getAttribute(id);
			if (attribute == null)
				continue;
			Attribute values = new BasicAttribute(id);
			for (Object value : Collections.list(attribute.getValueComponents()))
			{
				String text = value.toString();
				try
				{
					if (attribute.getAttributeDefinition().getSyntax() == NDSSyntax.SYN_DIST_NAME)
						text = mapping.NDSNameToLDAPName(m_namespace.getObjectEntry(text));
				}
				catch (SPIException e)
				{
					// a name of a removed entry stays as it is
				}
				values.add(text);
			}
			result.put(values);
		}
		return result;
	}
}
