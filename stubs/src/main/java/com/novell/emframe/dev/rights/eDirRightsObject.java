/*
 * Stand-in for the console's eDirRightsObject (outside code): the trustees of an entry and their
 * rights, kept in the entry's ACL attribute as Object ACL values. A change is carried on the
 * NSObject it was made from, so a later update of that object writes it; updateData writes it at
 * once.
 */
package com.novell.emframe.dev.rights;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueList;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.ns.nds.ObjectACLFacade;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class eDirRightsObject
{
	private static final String ENTRY_RIGHTS = "[Entry Rights]";
	private static final String ALL_ATTRIBUTES_RIGHTS = "[All Attributes Rights]";

	private final NSObject m_object;
	private final ObjectAttribute m_acl;

	/** A right mask. */
	public static class Rights
	{
		private final int m_rights;

		Rights(int rights)
		{
			m_rights = rights;
		}

		public int getRights()
		{
			return m_rights;
		}
	}

	public eDirRightsObject(NSObject object) throws SPIException
	{
		m_object = object;
		ObjectAttribute acl = object.getAttribute("ACL");
		if (acl == null)
		{
			ObjectEntry entry = object.getObjectEntry();
			acl = new ObjectAttribute(((NDSNamespace) entry.getNamespace()).getAttributeDefinition(entry, "ACL"));
		}
		m_acl = acl;
	}

	private List<ValueList> values()
	{
		List<ValueList> values = new ArrayList<ValueList>();
		for (Object value : Collections.list(m_acl.getValueComponents()))
			values.add((ValueList) value);
		return values;
	}

	public Enumeration getTrustees()
	{
		Set<String> trustees = new LinkedHashSet<String>();
		for (ValueList value : values())
			trustees.add(new ObjectACLFacade(value).getSubjectName());
		return Collections.enumeration(trustees);
	}

	public void setAllObjectRights(String trustee, int rights)
	{
		setRights(ENTRY_RIGHTS, trustee, rights);
	}

	public void setAllPropertyRights(String trustee, int rights)
	{
		setRights(ALL_ATTRIBUTES_RIGHTS, trustee, rights);
	}

	/** The rights to all attributes that the entry grants the trustee itself. */
	public Rights getEffectiveAllPropertyRights(ObjectEntry trustee)
	{
		String dn = ((NDSNamespace) trustee.getNamespace()).getUnrootedName(trustee);
		for (ValueList value : values())
		{
			ObjectACLFacade facade = new ObjectACLFacade(value);
			if (facade.getProtectedAttrName().equals(ALL_ATTRIBUTES_RIGHTS) && facade.getSubjectName().equalsIgnoreCase(dn))
				return new Rights((int) facade.getPrivileges());
		}
		return new Rights(0);
	}

	public void updateData() throws SnapinVetoException, SPIException
	{
		((NDSNamespace) m_object.getObjectEntry().getNamespace()).update(m_object);
	}

	private void setRights(String protectedAttribute, String trustee, int rights)
	{
		for (ValueList value : values())
		{
			ObjectACLFacade facade = new ObjectACLFacade(value);
			if (facade.getProtectedAttrName().equals(protectedAttribute) && facade.getSubjectName().equalsIgnoreCase(trustee))
				m_acl.removeComponent(value);
		}
		m_acl.addComponent(ObjectACLFacade.createValueList(protectedAttribute, trustee, rights, NDSSyntax.SYN_OBJECT_ACL));
		m_object.addAttribute(m_acl);
	}
}
