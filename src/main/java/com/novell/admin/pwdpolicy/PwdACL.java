package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueList;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.ns.nds.ObjectACLFacade;
import com.novell.xml.dom.DocumentFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the DNs from a password policy's nspmPasswordACL attribute as plain strings. The order is
 * insertion order until sortList runs.
 */
public class PwdACL
{	
	private ArrayList m_listOfDNs = new ArrayList();
	
	public PwdACL()
	{
	}
	
	/**
	 * Accepts any string with no null or duplicate check. Duplicates are later written as separate
	 * ACL values.
	 */
	public void addDN(String dn)
	{
		m_listOfDNs.add(dn);
	}
	
	private void emptyList()
	{
		m_listOfDNs.clear();
	}
	
	/**
	 * method to get the number of objects in the current list
	 */
	public int getCount()
	{
		return m_listOfDNs.size();
	}
	
	/**
	 * return a copy of the list
	 */
	public ArrayList getList()
	{
		return new ArrayList(m_listOfDNs);
	}
	
	public Document getListAsXMLDocument()
	{
		Document doc = DocumentFactory.newDocument();
		Element root = doc.createElement("password-acl-list");
		doc.appendChild(root);
		
		for (int i = 0; i < m_listOfDNs.size(); i++)
		{
			Element item = doc.createElement("object");
			root.appendChild(item);
			// Each DN becomes one "object" element with a dn attribute, in the current list order.
			item.setAttribute("dn", (String)m_listOfDNs.get(i));
		}
		
		return doc;
	}
	
	
	/**
	 * method to refresh ACL list with DNs from the given object (which should
	 * be the Password Policy)
	 */
	public void readList(NSObject nso)
		throws SPIException
	{
		/*
		If no attribute by the name nspmPasswordACL then the list remains empty
		
		An NDS object may have multiple attribute components (values) for a single attribute
		(Known as Attribute Values in LDAP)
		
		A component is a ValueList
		 */
		emptyList();
		ObjectAttribute oa = nso.getAttribute("nspmPasswordACL");
		if (null != oa)
		{
			Enumeration componentList = oa.getValueComponents();
			while (componentList.hasMoreElements())
			{
				ValueList vl = (ValueList)componentList.nextElement();
				// Each value is read through the ACL facade and only its subject name is kept. The
				// other fields of the value are not carried over.
				ObjectACLFacade ofacade = (ObjectACLFacade) vl.createFacade();
				addDN(ofacade.getSubjectName());
			}
			
			// Sorted only when the attribute exists; otherwise the list stays empty.
			sortList();
		}
	}	
	
	/**
	 * method to set the list with a String array
	 */
	public void setList(String[] dnList)
	{
		emptyList();
		// A null array leaves the list empty. Unlike readList, the result is not sorted here.
		if (dnList == null) return;
		for (int i = 0; i < dnList.length; i++)
		{
			m_listOfDNs.add(dnList[i]);
		}
	}
	
	/**
	 * simple method to sort the entities in the list
	 * use this before saving to help the user be able to find DNs
	 */
	public void sortList()
	{
		// Natural String order, which is case-sensitive. A null entry makes the sort throw
		// NullPointerException.
		Collections.sort(m_listOfDNs);	
	}
	
	/**
	 * This method will write the current set of ACLs to the supplied Password Policy
	 */
	public void writeList(NSObject targetPP)
		throws NamespaceException, SPIException
	{
		// There are three outcomes: create the attribute, replace all of its values, or delete it
		// when the list is empty.
		boolean newAttr = false;
		ObjectAttribute oa = targetPP.getAttribute("nspmPasswordACL");
		
		if (getCount() > 0)
		{
			if (null == oa)
			{
				//this has to add a new attribute
				newAttr = true;
				// The cast assumes the policy lives in an NDS namespace. The new attribute takes
				// its definition from that object's schema.
				NDSNamespace ns = ((NDSNamespace)targetPP.getObjectEntry().getNamespace());
				
				AttributeDefinition ad = ns.getSchemaDefinition(targetPP.getObjectEntry())
						.getAttributeDefinition("nspmPasswordACL");
				oa = new ObjectAttribute(ad);
			}
			else
			{
				//this is other wise an existing attribute
				//so clear the existing objects
				oa.removeAllComponents();
			}
			
			// Sorting before writing stores the values in DN order.
			sortList();
			
			for (int i = 0; i < getCount(); i++)
			{
				// Every value uses the same fixed name and numeric argument; only the subject DN
				// changes per entry.
				ValueList vl = ObjectACLFacade.createValueList("nspmPassword", 
						(String)m_listOfDNs.get(i), 2L, NDSSyntax.SYN_OBJECT_ACL);
				oa.addComponent(vl);				
			}
			
			if (newAttr)
			{
				// Only a newly built attribute needs adding, because an existing one was changed
				// in place.
				targetPP.addAttribute(oa);
			}
		}
		else
		{
			// An empty list deletes the attribute. If no attribute exists, nothing is written.
			if (null != oa)
			{
				//a delete has to take place
				targetPP.deleteAttribute("nspmPasswordACL");
			}
		}
	}	
}
