/*
 * Stand-in for the console's MappingObject (outside code): turns dotted directory names
 * (jdoe.users.acme) into LDAP names (cn=jdoe,ou=users,o=acme) and back, naming each part by its
 * class's naming attribute.
 */
package com.novell.emframe.dev;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class MappingObject
{
	private final NDSNamespace m_namespace;

	public MappingObject(NDSNamespace namespace)
	{
		m_namespace = namespace;
	}

	public String NDSNameToLDAPName(ObjectEntry entry) throws SPIException
	{
		StringBuffer ldap = new StringBuffer();
		for (ObjectEntry part = entry; part.getParent() != null; part = part.getParent())
		{
			ClassDefinition definition = m_namespace.getSchemaDefinition(part).getClassDefinition(part.getObjectType().getName());
			if (ldap.length() > 0)
				ldap.append(',');
			ldap.append(definition.getNamingAttribute().toLowerCase()).append('=').append(Rdn.escapeValue(part.getName()));
		}
		return ldap.toString();
	}

	public String LDAPNameToNDSName(String ldapName, boolean typed, boolean rooted)
	{
		try
		{
			StringBuffer dotted = new StringBuffer();
			for (Rdn rdn : new LdapName(ldapName).getRdns())
			{
				String name = rdn.getValue().toString().replaceAll("([.+=\\\\])", "\\\\$1");
				dotted.insert(0, dotted.length() > 0 ? name + "." : name);
			}
			return dotted.toString();
		}
		catch (InvalidNameException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
