package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.SharedDSUtil;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.application.console.snapin.ObjectEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;

/**
 * Wraps one password policy entry. Name, DN, parent DN, description and assignments are loaded on
 * first use and cached.
 */
public class PwdPolicy implements Comparator
{
	/** sorting choice */
	public static final int SORT_BY_NAME = 0;
	/** sorting choice */
	public static final int SORT_BY_CONTAINER = 1;
	/** sorting choice */
	public static final int SORT_ASCENDING = 1;
	/** sorting choice */
	public static final int SORT_DESCENDING = 2;
	
	private ObjectEntry m_pwdPolicyOE;
	private NSObject m_nsObj;
	private NDSNamespace m_ndsNS;
	private String m_dn;
	private String m_name;
	private String m_parentDN;
	private String m_desc;
	private ArrayList m_assignments;
	private int m_sortBy;
	private int m_sortOrder;
	
	public PwdPolicy(ObjectEntry pwdPolicyOE)
	{
		m_pwdPolicyOE = pwdPolicyOE;
		m_nsObj = null;
		m_ndsNS = (NDSNamespace) m_pwdPolicyOE.getObjectType().getNamespace();
		m_dn = null;
		m_name = null;
		m_parentDN = null;
		m_desc = null;
		m_assignments = null;
		m_sortBy = SORT_BY_NAME;
		m_sortOrder = SORT_ASCENDING;
	}// End constructor

	/**
	 * Sort field and order come from the first argument only, so every element of one sort should
	 * share the same settings.
	 */
	public int compare(Object o1, Object o2)
	{
		int result;
		
		PwdPolicy p1 = (PwdPolicy)o1;
		PwdPolicy p2 = (PwdPolicy)o2;
		
		// Compare
		switch (p1.getSortBy())
		{
			case SORT_BY_CONTAINER:
				result = SharedUtil.getCollator().compare(p1.getParentDN(), p2.getParentDN());
				break;
			case SORT_BY_NAME:
			default:
				result = SharedUtil.getCollator().compare(p1.getName(), p2.getName());
				break;
		}
		
		// Reverse sign for descending...
		if (p1.getSortOrder() == SORT_DESCENDING)
			result *= -1;
		
		return result;
	}// End method
	
	public ArrayList getAssignments()
	{
		// Loaded once per instance. An SPIException leaves an empty or partial list cached, and
		// later calls never retry.
		if (m_assignments == null)
		{
			// Init
			m_assignments = new ArrayList();
			
			// Get all of the containers/servers/org roles that are assigned to this policy
			try
			{
				ObjectAttribute assignments = getNSObj().getAttribute("nsimAssignments");
				if (assignments != null)
				{
					Enumeration values = assignments.getValueComponents();
					
					while (values.hasMoreElements())
					{
						// Store this entry
						String assignmentDN = values.nextElement().toString();
						m_assignments.add(assignmentDN);
					}// End while... continue
				}// End if
			}
			catch (SPIException e)
			{
				// Ignore... return what we have
			}// End try/catch
		}// End if
		
		return m_assignments;
	}// End method
	
	/**
	 * Gets the description for this password policy
	 * @return A String containing the description for this password policy, or null if no desription exists
	 */
	public String getDescription()
	{
		// A missing description keeps m_desc null, so the lookup repeats on every call. Only the
		// first value is used.
		if (m_desc == null)
		{
			// Get description
			try
			{
				ObjectAttribute descAttr = getNSObj().getAttribute("Description");
				if (descAttr != null)
					m_desc = descAttr.getValueComponents().nextElement().toString();
			}
			catch (SPIException e)
			{
				// Ignore... return what we have
			}// End try/catch
		}// End if
		
		return m_desc;
	}// End method
	
	public String getDN()
	{
		if (m_dn == null)
			m_dn = m_ndsNS.getUnrootedName(m_pwdPolicyOE);
		
		return m_dn;
	}// End method
	
	public String getName()
	{
		if (m_name == null)
			m_name = m_pwdPolicyOE.getName();
		
		return m_name;
	}// End method
	
	private NSObject getNSObj()
		throws SPIException
	{
		// Fetched once and shared by getAssignments and getDescription.
		if (m_nsObj == null)
			m_nsObj = SharedDSUtil.getNSOFromOE(m_pwdPolicyOE);
		
		return m_nsObj;
	}// End method
	
	public String getParentDN()
	{
		if (m_parentDN == null)
			m_parentDN = m_ndsNS.getUnrootedName(m_pwdPolicyOE.getParent());
		
		return m_parentDN;
	}// End method
	
	public int getSortBy()
	{
		return m_sortBy;
	}// End method
	
	public int getSortOrder()
	{
		return m_sortOrder;
	}// End method
	
	public void setSortBy(String sortBy)
	{
		// Anything other than "container" (case-insensitive) means sort by name. A null argument
		// throws NullPointerException.
		m_sortBy = SORT_BY_NAME;
		
		if (sortBy.equalsIgnoreCase("container"))
			m_sortBy = SORT_BY_CONTAINER;
	}// End method
	
	public void setSortOrder(String sortOrder)
	{
		// Anything other than "descending" means ascending. A null argument throws
		// NullPointerException.
		m_sortOrder = SORT_ASCENDING;
		
		if (sortOrder.equalsIgnoreCase("descending"))
			m_sortOrder = SORT_DESCENDING;
	}// End method
}
