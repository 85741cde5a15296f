package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.sharedcontentv1.SharedCommon;
import com.novell.admin.sharedcontentv1.SharedDSUtil;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.application.console.snapin.Debug;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.security.nmas.mgmt.NMASPwdException;
import com.novell.security.nmas.mgmt.NMASPwdMgr;
import com.novell.xml.dom.DocumentFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCException;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;

public class PolicyUtil
{
	private static Document		m_attributeDoc = null;
	/** Cached comma delimited list of the subclasses of ndsLoginProperties */
	private static String m_pwdAclOsTypeFilter = null;
	
	/**
	 * Retrieves the document root from a string.
	 * @param content String value for the document root.
	 * @return The document root as an Element.
	 * @throws Exception If error occurs.
	 */
	public static Element getDocumentRoot(String content) throws Exception
	{
		SAXBuilder builder = null;
		org.jdom.Document document = null;
		StringReader reader = null;
		
		// The builder is non-validating. Malformed content makes build throw.
		builder = new SAXBuilder(false);
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader = new StringReader(content);
		document = builder.build(reader);
		
		return document.getRootElement();
	}
	
	/**
	 * Retrieves a change password message from the NSOD.
	 * @param props Hashtable of the configmap.properties file
	 * @param object A non-null NSObject.
	 * @throws Exception If an error occurs.
	 */
	public static void getMessage(Properties props, NSObject object) throws Exception
	{
		
		ObjectAttribute mappedAttr = null;
		Enumeration enumS;
		
		mappedAttr = object.getAttribute("nspmChangePasswordMessage");
		if(mappedAttr != null)
		{
			enumS = mappedAttr.getValueComponents();
			// Only the first value of the message attribute is copied into the properties.
			props.put("Input_Message",enumS.nextElement().toString());
		}
	}
	
	/**
	 * Returns the value for the the specified name.
	 * @param req Http request
	 * @param name Attribute name.
	 * @return Value of the attribute; if attribute is not set, an empty string is returned.
	 */
	public static String getParameter(HttpServletRequest req, String name)
	{
		String value = req.getParameter(name);
		// Null is mapped to "" so callers can compare with equals without a null check.
		if (value == null ) { value = ""; }
		return value;   
	}

	/**
	 * Retrieves the names of all classes that are subclasses of ndsLoginProperties
	 * @param namespace An instance of NDSNamespace.
	 * @param context Object entry for the containing container.
	 * @return A comma delimited string containing all subclasses.
	 */
	public static String getPwdACLOSTypeFilter(NDSNamespace namespace, ObjectEntry context)
	{
		String value = null;
		
		// The list is built once per class load and then shared by every caller and context. The
		// first schema that is read wins.
		if(m_pwdAclOsTypeFilter != null)
		{
			value = m_pwdAclOsTypeFilter;
		}
		else
		{
			try
			{
				ClassDefinition[] definitions = namespace.getSchemaDefinition(context).getSubClasses("ndsLoginProperties");
				if(definitions != null)
				{
					for(int i=0;i<definitions.length;i++)
					{
						String name = definitions[i].getName();
						// The first name is stored without a separator and later ones are appended
						// with ", ", giving e.g. "A, B, C".
						if(!SharedUtil.hasString(value))
						{
							value = name;
						}
						else
						{
							value = value + ", " + name;
						}
					}
				}
			}
	    	catch(SPIException e)
			{
			}
			// If the lookup failed or found no subclasses, the cache stays null and the next call
			// queries the schema again.
			m_pwdAclOsTypeFilter = value;
		}
		
		return value;
	}

	/**
	 * Returns the password policy DN for the supplied container DN.
	 * @param mgr Instance of NMASPwdMgr.
	 * @param object Instance of MappingObject.
	 * @param containerDN The container DN.
	 * @return The password policy DN or an empty string.
	 * @throws NMASPwdException When an error occurs.
	 */
	public static String getPwdPolicyDN(NMASPwdMgr mgr, MappingObject object, String containerDN) throws NMASPwdException
	{
		String dn = null;
		Class c = mgr.getClass();
		// try the X500 variant first, if the manager provides it
		Method m = null;
		boolean useFallback = false;
		try
		{
			// The X500 variant is looked up by reflection, so this works with managers that do not
			// have it. The parameter type comes from containerDN, so containerDN must be non-null.
			m = c.getMethod("getPwdPolicyDNX500", new Class[] {containerDN.getClass()});
			dn = (String)m.invoke(mgr, new Object[] {containerDN});
		}
		catch(NoSuchMethodException e)
		{
			useFallback = true;
		}
		catch(InvocationTargetException e)
		{
			useFallback = true;
		}
		catch(IllegalAccessException e)
		{
			useFallback = true;
		}
		// Any failure of the reflective call falls back to the plain lookup with an empty first
		// argument. That includes an exception thrown inside getPwdPolicyDNX500 itself.
		if(useFallback)
		{
			dn = mgr.getPwdPolicyDN("", containerDN);
		}
		// Only a non-empty result is converted from LDAP to NDS form. Null or "" is returned
		// unchanged.
		if(SharedUtil.hasString(dn)) {
			dn = object.LDAPNameToNDSName(dn, false, false);
		}
		return(dn);
	}
	
	/**
	 * Returns a non-null value for the supplied key.
	 * @param map Hashtable of configmap values.
	 * @param key The configmap key.
	 * @return A string value for the key, or empty string.
	 */
	public static String get(Hashtable map,String key)
	{
		String val = (String)map.get(key);
		
		if (val == null ) { val = ""; }
		return val;   
	}

	/**
	 * Checks if the Manage or Assign page should be shown.
	 * @param object NSObject instance.
	 * @param context TaskContext
	 * @return 'true' if page should be shown, else 'false'.
	 */
	public static boolean shouldPageShow(NSObject object, TaskContext context)
	{
		boolean show = false;
		boolean schemaExtended = isSchemaExtended(context);
		// The version check runs only when the schema is extended, and both must pass for the page
		// to show.
		if(schemaExtended) {
			show = SharedCommon.isVersionSupported("10.6.20080719");
		}
		return show;
	}

	/**
	 * Checks if the current component should run. If not, an exception is raised.
	 * @param req HttpRequest
	 * @param component Name of the current component.
	 * @throws Exception If the current should not run.
	 */
	public static void shouldTaskRun(HttpServletRequest req, String component) throws Exception
	{
		String msg = null;
		// standard checks
		BaseGadgetInstance.shouldRun( req, component );
		// The shared-content version is checked before the schema. The first failing check throws
		// with its localized message.
		boolean versionSupported = SharedCommon.isVersionSupported("10.6.20080719");
		if(!versionSupported)
		{
			msg = PolicyStrings.getString("PwdPolicy.Java.UNSUPPORTED_BY_SHAREDCONTENT", eMFrameFactory.getTaskContext(req));
			throw(new Exception(msg));
		}
		// schema check
		boolean schemaExtended = isSchemaExtended(req);
		if(!schemaExtended)
		{
			msg = (PolicyStrings.getString("PwdPolicy.Java.SCHEMA_NOT_EXTENDED", eMFrameFactory.getTaskContext(req)));
			throw(new Exception(msg));
		}
	}

	/**
	 * Write out a new nsimChallengeSetGUID.
	 * @param objs An array of NSObject.
	 * @throws SPIException If an error occurs.
	 * @throws NamespaceException If an error occurs.
	 * @throws ComponentCreationException If an error occurs.
	 */
	public static void writeGUID( NSObject objs[] )
		throws SPIException, NamespaceException, ComponentCreationException
	{
		String nsimAttr = "nsimChallengeSetGUID";
		// The "GUID" is the current time as a millisecond count in decimal. Every object in one
		// call gets the same value.
		String time = Long.toString(new GregorianCalendar().getTimeInMillis());
		
		for ( int i = 0; i < objs.length; i++ )
		{
			ObjectEntry oe = objs[i].getObjectEntry();
			NDSNamespace nmspc = (NDSNamespace)oe.getObjectType().getNamespace();
			
			ObjectAttribute mappedAttr = objs[i].getAttribute(nsimAttr);
			// If the attribute is absent it is created with the time value. If it is present, only
			// its first value is replaced.
			if(mappedAttr == null && !time.equals(""))
			{
				AttributeDefinition attr = nmspc.getAttributeDefinition(oe, nsimAttr);
				ValueComponent val =
					((NDSSyntax)attr.getSyntax()).createValueComponent(time);
				ObjectAttribute mappedAttrib = new ObjectAttribute(attr);
				mappedAttrib.addComponent(val);
				objs[i].addAttribute(mappedAttrib);
			}
			else if(mappedAttr != null && !time.equals(""))
			{
				AttributeDefinition attr = mappedAttr.getAttributeDefinition();
				ValueComponent val =
					((NDSSyntax)attr.getSyntax()).createValueComponent(time);
				ValueComponent old = (ValueComponent)mappedAttr.getValueComponents().nextElement();
				mappedAttr.replaceComponent(old, val);
			}
			else if(mappedAttr != null && time.equals(""))
			{
				objs[i].deleteAttribute(nsimAttr);
			}
		}
	}

	/**
	 * Updates the NSObject.
	 * @param objs An array of NSObjects.
	 * @throws SnapinVetoException If the update is vetoed.
	 * @throws SPIException If an error occurs.
	 */
	public static void update(NSObject objs[]) throws SnapinVetoException, SPIException
	{
		// Objects are written one at a time through their own namespace. A failure stops the loop,
		// and earlier objects stay written.
		for ( int i = 0; i < objs.length; i++ )
		{
			ObjectEntry oe = objs[i].getObjectEntry();
			NDSNamespace nmspc = (NDSNamespace)oe.getObjectType().getNamespace();
			nmspc.update(objs[i]);
		}
	}
	
	/**
	 * Updates the NSObject.
	 * @param obj NSObject.
	 * @throws SnapinVetoException If the update is vetoed.
	 * @throws SPIException If an error occurs.
	 */
	public static void update(NSObject obj) throws SnapinVetoException, SPIException
	{
		ObjectEntry oe = obj.getObjectEntry();
		NDSNamespace nmspc = (NDSNamespace)oe.getObjectType().getNamespace();
		nmspc.update(obj);
	}
	

	/**
	 * Creates the "Password Policies" container, if not already present, and add [Public].
	 * @param context TaskContext
	 * @param loc ResourceBundle containing locale strings.
	 * @param doc Document.
	 * @return true If successfull container is created, or false otherwise.
	 */
	public static boolean initDefaultPoliciesContainer(TaskContext context, ResourceBundle loc, Document doc)
	{
		boolean success = true;
		ObjectEntry poContainer = null;
		String poDn = "Password Policies.Security";
		
		org.w3c.dom.Element sres = doc.getDocumentElement();
		ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
		// check for default "Password Policies" container
		try
		{
			// look for default container in tree
			poContainer = namespace.getObjectEntry(aoe, poDn);
		}
		catch(SPIException e)
		{
			// A UniqueSPIException with any error code leaves poContainer null, so the code goes
			// on to create the container. Other SPIException types stop here and put the message
			// on the result document.
			if(e instanceof UniqueSPIException) {
				UniqueSPIException ex = (UniqueSPIException) e;
				if(ex.getErrorCode() == -601) {	// the object does not exist
					poContainer = null;
				}
			}
			else {
				// Failures are reported only through the "error" attribute on the document
				// element, together with the false return.
				sres.setAttribute("error", e.getLocalizedMessage());
				success = false;
				return success;
			}
		}
		// create default container and add [Public] with browse rights
		try {
			if(poContainer == null) {
				poContainer = createDefaultObjects(context, aoe, namespace, loc);
			}
			// [Public] is offered as trustee whether the container was just created or already
			// existed. canAddTrustee leaves an existing [Public] trustee unchanged.
			eDirRightsObject rightsObj = new eDirRightsObject(namespace.getDetails(poContainer));
			boolean res = PolicyUtil.addTrusteeToObject("[Public]", rightsObj);
			if(!res) {
				sres.setAttribute("error", loc.getString("PwdPolicy.Error.Trustee"));
				success = false;
			}
			else {
				rightsObj.updateData();
			}
		}
		catch(Exception e) {
			sres.setAttribute("error", e.getLocalizedMessage());
			success = false;
			return success;
		}
		return success;
	}

	/**
	 * Checks if container is assigned with the specified passord policy.
	 * @param context TaskContext
	 * @param object The container to checked.
	 * @param policyName Name of the policy.
	 * @return true if the policy is assigned to the container, or false otherwise.
	 * @throws SPIException When an error occurs.
	 */
	public static boolean isAssignedToPolicy(TaskContext context, NSObject object,
												String policyName)
	throws SPIException
	{
		ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)object.getObjectEntry().getObjectType().getNamespace();
		
		ObjectAttribute policyAttr = object.getAttribute("nsimChallengeSetDN");
		if(policyAttr != null)
		{
			// get the unrooted name of the assigned object and compare to "policyName"
			String policyDN = policyAttr.getValueComponents().nextElement().toString();
			ObjectEntry poOE = namespace.getObjectEntry(aoe, policyDN);
			policyDN = namespace.getUnrootedName(poOE);
			if(policyDN.equals(policyName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieves an array of NSObjects that are assigned to the specified container.
	 * @param context TaskContext
	 * @param container A NSObject for the current container.
	 * @return An array of NSObjects assigned to the container, or null if none.
	 * @throws SPIException When an error occurs.
	 */
	public static NSObject[] getAssignedPolicy(TaskContext context, NSObject container)
		throws SPIException
	{
		String[] refs = null;
		JCException jce = null;
		SPIException spie = null;
		NSObject assignedObjs[] = null;
		
		ObjectEntry oe = container.getObjectEntry();
		ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace)aoe.getNamespace();
		try
		{
			// get backlinks/references
			refs = SharedDSUtil.getReferencesFromOE(ns, oe);
		}
		catch(JCException jc)
		{
			jce = jc;
		}
		catch(SPIException sp)
		{
			spie = sp;
		}

		if(null == jce && null == spie)
		{
			// The result array follows the order of refs. When there are no references, the method
			// returns null, not an empty array.
			int iRefLen = ( null == refs ? 0 : refs.length );
			if(iRefLen > 0 )
			{
				assignedObjs = new NSObject[iRefLen];
				for(int j=0; j < iRefLen; j++ )
				{
					NSObject tNSO = SharedDSUtil.getNSOFromOE(SharedDSUtil.getOEFromDN(ns, refs[j]));
					assignedObjs[j] = tNSO;
				}
			}
		}
		else
		{
			if(jce != null)
			{
				SharedUtil.debugStackTrace(jce);
			}
			else
			{
				SharedUtil.debugStackTrace(spie);
			}
			// search instead
    		String dn = ns.getUnrootedName(oe);
    		String objectClass = "nspmPasswordPolicy";
    		NDSFilterResultModifier rm = new NDSFilterResultModifier("AdvancedSearchModifier",0,null,false);
    		rm.setSortByKey(0);
    		rm.setSubContainerSearch(true);
    		rm.setIncludeSubClasses(true);
    		FilterResultModifier.FilterItemGroup fig = new FilterResultModifier.FilterItemGroup();
    		// Matches password policies whose nsimChallengeSetDN equals this container's unrooted
    		// name.
    		fig.addFilterItem("nsimChallengeSetDN", "=", dn, "&");
    		FilterResultModifier.Filter f = new FilterResultModifier.Filter(objectClass);
    		f.addFilterItemGroupPair(fig, "|");
    		rm.addFilter(f);
			ObjectEntry rootOE = aoe.getRoot();
	        ObjectEntryEnumeration oeEnum = ns.getChildren( rootOE, rm );
			if(oeEnum == null)
			{
				Debug.out("    performPost: getChildren() returned null enum");
			}
			else
			{
				ArrayList list = new ArrayList();
				ObjectEntry object = null;
				// add to list
				while(oeEnum.hasMoreElements()) {
			        object = oeEnum.next();
					list.add(ns.getDetails(object));
			    }
			    // add to array
			    if(list.size() > 0) {
       				assignedObjs = new NSObject[list.size()];
    				for(int i=0;i<list.size();i++) {
						assignedObjs[i] = (NSObject)list.get(i);
					}
		        }
			}
		}
		return assignedObjs;
	}
	
	/**
	 * Checks if the policy is assigned to the object.
	 * @param context TaskContext
	 * @param object Container NSObject with selected objects.
	 * @param policyDN DN of the policy.
	 * @return true if the policy's nspmPasswordPolicyDN names the object, or false otherwise.
	 * @throws SPIException When an error occurs.
	 */
	public static boolean validatePolicyAssignments(TaskContext context, NSObject object, String policyDN)
		throws SPIException
	{
		ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
		String dn = namespace.getUnrootedName(object.getObjectEntry());
		
		ObjectEntry oe =  namespace.getObjectEntry(aoe, policyDN);
		ObjectAttribute currentplc = namespace.getAttribute(oe, "nspmPasswordPolicyDN");
				
		// Only the first nspmPasswordPolicyDN value is compared, case-sensitively, with the
		// unrooted name of object.
		if ((currentplc != null) &&
			(dn.equals(currentplc.getValueComponents().nextElement().toString())))
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Removes an existing password assignment for the specified object.
	 * @param object NSObject
	 * @throws SPIException When an error occurs.
	 * @throws SnapinVetoException If the update is vetoed.
	 */
	public static void removeValue(NSObject object) throws SPIException, SnapinVetoException
	{			
		NDSNamespace namespace = (NDSNamespace)object.getObjectEntry().getObjectType().getNamespace();
		
		ObjectAttribute mappedAttr = object.getAttribute("nsimAssignments");
		if(mappedAttr != null )
		{
			// Only the first value is removed. The object is written back even when the attribute
			// is absent.
			mappedAttr.removeComponent((ValueComponent)mappedAttr.getValueComponents().nextElement());
		}
		
		// write changes
		namespace.update(object);
	}
	
	/**
	 * Converts a string value of days to seconds.
	 * @param days String value in days.
	 * @return String value in seconds.
	 */
	public static String convertToSecs(String days)
	{
		String value="";
		int nDays = 0;
		
		if(!days.equals(""))
		{
			// A non-numeric string throws NumberFormatException. An empty string returns "" and
			// zero or a negative number returns "0".
			nDays = Integer.parseInt(days);
			if(nDays > 0)
			{
				// For example "2" days becomes "172800" seconds.
				value = Integer.toString(nDays * 60 * 60 * 24);
			}
			else
			{
				value = "0";
			}
		}
		return value;
	}
	
	/**
	 * Converts a string value of seconds to days. 
	 * @param secs String value in seconds.
	 * @return String value in days.
	 */
	public static String convertToDays(String secs)
	{
		String value="";
		int numSecs = 0;
		
		if(!secs.equals(""))
		{
			numSecs = Integer.parseInt(secs);
			if(numSecs > 0)
			{
				// Integer division drops partial days: "90000" gives "1" and "86399" gives "0".
				value = Integer.toString(numSecs / ( 60 * 60 * 24) );
			}
			else
			{
				value = "0";
			}
		}
		return value;
	}
	
	/**
	 * Reverse the boolean logic.
	 * @param logic String value of logic.
	 * @return String value of reverse logic.
	 */
	public static String reverseLogic(String logic)
	{
		String value = "false";
		
		// The check is exact and case-sensitive. Any value other than "false", including "TRUE",
		// yields "false".
		if(logic.equals("false"))
		{
			value = "true";
		}
		else if(logic.equals("true"))
		{
			value = "false";
		}
		return value;
	}
	
	/**
	 * checks if the specified trustee can be added to the object, if so, grant rights.
	 * @param trustee Trustee to be added.
	 * @param rightsObj eDirRightsObject
	 * @return always true.
	 */
	public static boolean addTrusteeToObject(String trustee, eDirRightsObject rightsObj) {
		// test valid trustee
		if(trustee != null && canAddTrustee(trustee, rightsObj)) {
			// add default rights
			rightsObj.setAllObjectRights(trustee, 1);
			rightsObj.setAllPropertyRights(trustee, 1 | 2);
		}
		return true;
	}
	
	/**
	 * Checks if the trustee can be added to the object.
	 * @param trustee Trustee to be added.
	 * @param obj eDirRightsObject
	 * @return true if trustee can be added, or false otherwise.
	 */
	private static boolean canAddTrustee(String trustee, eDirRightsObject obj) {
		boolean add = true;
		// get list of trustees
		Enumeration enumList = obj.getTrustees();
		// loop through until found
		while(enumList.hasMoreElements()) {
			String trstDN = (String)enumList.nextElement();
			// The comparison is exact and case-sensitive, so "[public]" does not match "[Public]".
			if(trstDN.equals(trustee)) {
				add = false;
				break;
			}
		}
		return add;
	}
	
	/**
	 * create the default "Password Policies" container and sample objects under the Security container.
	 * @param context TaskContext
	 * @param rootOE Root object entry. 
	 * @param namespace NDSNamespace
	 * @param loc ResourceBundle containing locale strings.
	 * @return ObjectEntry of the created container, or null.
	 * @throws SnapinVetoException If the update is vetoed.
	 * @throws SPIException When an error occurs.
	 * @throws NamespaceException If an NS error occurs.
	 * @throws Exception For any additional error.
	 */
	public static ObjectEntry createDefaultObjects(TaskContext context, ObjectEntry rootOE, NDSNamespace namespace, ResourceBundle loc) throws SnapinVetoException, SPIException, NamespaceException, Exception {
		ObjectEntry retEntry = null;
		// container is designed default under this object Security
		ObjectEntry secOE = namespace.getObjectEntry(rootOE, "Security");
		// check for required schema
		String msg = null;
		// Both classes are checked before anything is created, so a missing class leaves the tree
		// untouched.
		if(!isSchemaDefined(namespace, secOE, "nspmPasswordPolicy")) {
			msg = MessageFormat.format(loc.getString("PwdPolicy.Error.NoDefaultClassDefined"), "nspmPasswordPolicy");
			throw(new Exception(msg));
		}
		if(!isSchemaDefined(namespace, secOE, "nsimChallengeSet")) {
			msg = MessageFormat.format(loc.getString("PwdPolicy.Error.NoDefaultClassDefined"), "nsimChallengeSet");
			throw(new Exception(msg));
		}
		NSObject object = null;
		
		// create password policies container under Security
		object = createObject(secOE, "Password Policies", "nspmPasswordPolicyContainer", "CN", namespace, loc);
		if(object != null) {
			eDirRightsObject rights = new eDirRightsObject(object);
			// add [Public] to have browse rights
			boolean res = PolicyUtil.addTrusteeToObject("[Public]", rights);
			if(!res) {
				String text = loc.getString("PwdPolicy.Error.Trustee");
				eMFrameUtils.setErrorMessage(new Throwable(text), context);
			}
			else {
				rights.updateData();
			}
			// create sample objects
			String csName = loc.getString("PwdPolicy.SampleCS.Name");
			String psName = loc.getString("PwdPolicy.SamplePolicy.Name");
			String psDesc = loc.getString("PwdPolicy.SamplePolicy.Desc");
			ObjectEntry poCont = object.getObjectEntry();
			// The samples are created with only class and naming attributes. Their default values
			// are stored and written afterwards.
			NSObject cs = createObject(poCont, csName, "nsimChallengeSet", "CN", namespace, loc);
			NSObject policy = createObject(poCont, psName, "nspmPasswordPolicy", "CN", namespace, loc);
			// populate sample values
			try {
				ChallengeMap csMap = new ChallengeMap("utf-8");
				RulesMap rulesMap = new RulesMap(context);
				ForgotMap forgotPwdMap= new ForgotMap();
				ConfigMap configMap = new ConfigMap(context);
				csMap.store(cs, (HashMap)csMap.getDefaultData(loc));
				update(cs);
				HashMap psVals = (HashMap)rulesMap.getDefaultData();
				psVals.put("Description", psDesc);
				rulesMap.store(policy, psVals);
				forgotPwdMap.store(policy, (HashMap)forgotPwdMap.getDefaultData());
				configMap.store(policy, (HashMap)configMap.getDefaultData());
			}
			catch(Exception exp) {
				// A failure here propagates, and the objects already created stay in the tree
				// without rollback.
				throw(exp);
			}
			// update
			namespace.update(cs);
			namespace.update(policy);
			retEntry = poCont;
		}
		
		return(retEntry);
	}

	/**
	 * Checks if a complexity policy is configured for the specified object.
	 * @param object Nsobject to check.
	 * @return true if the policy is configured, or false otherwise.
	 */
	public static boolean isMSComplexityPolicyConfigured(NSObject object) {
		boolean res = false;
		ObjectAttribute mappedAttr = object.getAttribute("nspmComplexityRules");
		// An attribute that is present but has no values counts as not configured.
		if(mappedAttr != null && mappedAttr.getComponentCount() > 0) {
			res = true;
		}
		return res;
	}

	/**
	 * Checks if the nspmComplexityRules attribute is defined in the schema.
	 * @param context TaskContext.
	 * @return Returns true if the nspmComplexityRules attr is defined in schema, or false otherwise. 
	 */
	public static boolean isMSComplexityPolicyInSchema(TaskContext context) {
		boolean res = false;
		try {
			ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
			NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
			
			// check if attribute "nspmComplexityRules" is defined in the shema.
			res = SharedDSUtil.isAttributeDefinedInSchema(namespace, namespace.getAuthenticatedIdentity(aoe), "nspmComplexityRules");
		}
		catch(Exception exp) {
			res = false;
		}
		return(res);
	}

	/**
	 * Checks if the nspmPasswordACL attribute is defined in the schema.
	 * @param context TaskContext.
	 * @return Returns true if the nspmPasswordACL attr is defined in schema, or false otherwise. 
	 */
	public static boolean isPwdACLInSchema(TaskContext context) {
		boolean res = false;
		try {
			ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
			NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
			
			// check if attribute "nspmPasswordACL" is defined in the shema.
			res = SharedDSUtil.isAttributeDefinedInSchema(namespace, namespace.getAuthenticatedIdentity(aoe), "nspmPasswordACL");
		}
		catch(Exception exp) {
			res = false;
		}
		return(res);
	}

	/**
	 * Checks if the pwdInHistory attribute is defined in the schema.
	 * @param context TaskContext.
	 * @return Returns true if the pwdInHistory attr is defined in schema, or false otherwise. 
	 */
	public static boolean isPwdInHistoryInSchema(TaskContext context) {
		boolean res = false;
		try {
			ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
			NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
			
			// check if attribute "pwdInHistory" is defined in the shema.
			res = SharedDSUtil.isAttributeDefinedInSchema(namespace, namespace.getAuthenticatedIdentity(aoe), "pwdInHistory");
		}
		catch(Exception exp) {
			res = false;
		}
		return(res);
	}

	/**
	 * Check if the specified class is defined in the schema.
	 * @param namespace NDSNamespace.
	 * @param objectEntry The object entry to check.
	 * @param classDef A non-null class name to check of existance.
	 * @return true if the shema defines the class, false otherwise.
	 * @throws SPIException For any error condition.
	 * @throws Exception For any error condition.
	 */
	public static boolean isSchemaDefined(NDSNamespace namespace, ObjectEntry objectEntry, String classDef) throws SPIException, Exception {
		NDSSchemaDefinition def = (NDSSchemaDefinition)namespace.getSchemaDefinition(objectEntry);
		return def.isClassDefined(classDef);
	}
	
	/**
	 * Find if schema has been extended or not.
	 * @param req HttpServletRequest
	 * @return true if the schema has "nsimChallengeSet" defined, or false otherwise.
	 */
	public static boolean isSchemaExtended(HttpServletRequest req) {
		TaskContext context = eMFrameFactory.getTaskContext(req);

		return isSchemaExtended(context);
	}

	/**
	 * Find if schema has been extended or not.
	 * @param context TaskContext
	 * @return true if the schema has "nsimChallengeSet" defined, or false otherwise.
	 */
	public static boolean isSchemaExtended(TaskContext context) {
		ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
		// Only nsimChallengeSet under Security is checked. A missing Security object or any lookup
		// error counts as not extended.
		String myDN = "Security";
		boolean extended = false;
		try {
			ObjectEntry secOE = namespace.getObjectEntry(aoe, myDN);
			extended = isSchemaDefined(namespace, secOE, "nsimChallengeSet");
		}
		catch(Exception exp) {
			extended = false;
		}
		return(extended);
	}
	
	/**
	 * A utility method to create an NSOject with mandatory attributes.
	 * @param parent Parent object entry.
	 * @param newObjName Name of the object.
	 * @param obectClass Class of the object.
	 * @param rdnAttrName Naming attribute for the object.
	 * @param namespace NDSNamespace.
	 * @param loc ResourceBundle containing locale strings.
	 * @return Created NSObjectr.
	 * @throws NamespaceException If an NS error occurs.
	 * @throws SPIException If an API error occurs.
	 * @throws SnapinVetoException If the creation is vetoed.
	 * @throws Exception For any additional error.
	 */
	public static NSObject createObject(ObjectEntry parent, String newObjName, String obectClass, String rdnAttrName, NDSNamespace namespace, ResourceBundle loc)
		throws NamespaceException, SPIException, SnapinVetoException, Exception {
		// check schema
		NDSSchemaDefinition ndsDef = (NDSSchemaDefinition)namespace.getSchemaDefinition(parent);
		// make sure the class is defined in the schema
		if(!ndsDef.isClassDefined(obectClass)) {
			// throw exception
			String msg = MessageFormat.format(loc.getString("PwdPolicy.Error.NoClassDefined"), obectClass);
			throw(new Exception(msg));
		}
		
		StringValue classNameVal, rdnVal; 
		classNameVal = new StringValue(NDSSyntax.SYN_CLASS_NAME, obectClass);
		rdnVal = new StringValue(NDSSyntax.SYN_CI_STRING, newObjName);

	    ValueComponent []classNameVals = new ValueComponent[1];
	    ValueComponent []rdnVals = new ValueComponent[1];

	    classNameVals[0]=classNameVal;
	    rdnVals[0]=rdnVal;
		    
	    NDSObjectAttribute obAttr =
	    	new NDSObjectAttribute( ndsDef.getAttributeDefinition( "Object Class" ), classNameVals);
	    NDSObjectAttribute rdnAttr =
	    		new NDSObjectAttribute( ndsDef.getAttributeDefinition(rdnAttrName), rdnVals);
		    		    	
	    Vector ndsAttrVector = new Vector();
 		ndsAttrVector.addElement(obAttr);
 		ndsAttrVector.addElement(rdnAttr);
 		
		// Only Object Class and the naming attribute are sent, so rdnAttrName must name an
		// attribute known to the schema of parent.
		ObjectEntry entry = namespace.createObjectEntry(parent, newObjName, obectClass);
		NSObject nsobj = namespace.createNSObject( entry, ndsAttrVector);
		// create
		namespace.create(nsobj);
		// outside the default container, add property rights for [Public]
		String parentName = SharedDSUtil.getDNFromOE(parent);
		// The parent DN is compared case-insensitively. Objects placed directly in the default
		// container skip the [Public] grant.
		if(!parentName.equalsIgnoreCase("Password Policies.Security")) {
			eDirRightsObject rightsObj = new eDirRightsObject(nsobj);
			ObjectEntry poOE = SharedDSUtil.getOEFromDN(namespace, "[Public]");
			String trustee = SharedDSUtil.getDNFromOE(poOE);
			// The new bits are OR-ed into [Public]'s current effective rights, so rights it
			// already has are kept.
			int rights = rightsObj.getEffectiveAllPropertyRights(poOE).getRights() | 3;
			rightsObj.setAllPropertyRights(trustee, rights);
			rightsObj.updateData();
		}	
			
		return nsobj;
	}				

	/**
	 * Walks the filters of the results modifier; nothing is output.
	 * @param rm the <CODE>ResultModifier</CODE> to walk
	 */
	public static void dumpRM(ResultModifier rm) {
		ResultModifierFilterEntry rmfes[] = null;
		int len, i,j,k,l;
		if (rm != null) {
			if(    (null != (rmfes = rm.getFilters()))
				&& (0 != rmfes.length)) {
				len = rmfes.length;
				for(i=0;i < len; i++) {
					String filters[] = rmfes[i].getTypeFilter();
					if(    (null != filters)
						&& (0 != filters.length)) {
						for(j=0; j < filters.length; j++) {
						}
					}
				}
			}
			if(rm instanceof FilterResultModifier) {
				FilterResultModifier.Filter[] frmfs = ((FilterResultModifier)rm).getFRMFilters();
				if((null != frmfs) && (0 != frmfs.length)) {
					int fLen = frmfs.length;
					for(j=0;j<fLen;j++) {
						FilterResultModifier.Filter f = frmfs[j];
						FilterResultModifier.Filter.FilterItemGroupPair[] figpar = f.getFilterItemGroupPairs();
						if((null != figpar) && (0 != figpar.length)) {
							int fgp_len = figpar.length;
							for(k=0;k<fgp_len;k++) {
								FilterResultModifier.Filter.FilterItemGroupPair figp = figpar[k];
								FilterResultModifier.FilterItemGroup fig = figp.getFilterItemGroup();
								if(null != fig) {
									FilterResultModifier.FilterItemGroup.FilterItem[] fi = fig.getFilterItems();
									if((null != fi) && ( 0 != fi.length)) {
										int fi_len = fi.length;
										for(l=0;l<fi_len;l++) {
											FilterResultModifier.FilterItemGroup.FilterItem fitem = fi[l];
											StringBuffer sb = new StringBuffer();
											sb.append(fitem.getAttributeName()).append(" ");
											sb.append(fitem.getCompareFilter()).append(" ");
											sb.append(fitem.getAttributeValue()).append("  <");
											sb.append(fitem.getLogicalFilter()).append(">");
											sb.toString();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Checks if a policy is already assigned.
	 * @param context TaskContext
	 * @param policyNames The name of the policy to check.
	 * @return StringBuffer containing error messages, if not policy is assigned, the buffer's length will be zero.
	 * @throws Exception If an error occurs.
	 */
	public static StringBuffer isAssignPageValid(TaskContext context, String[] policyNames) throws Exception {
		if (policyNames == null) {
			return null;
		}
		
		// array built with data to be shown to user
		ResourceBundle loc = ResourceBundle.getBundle("PolicyResources", context.getLocale());
		Assignments assign = new Assignments(context);
		StringBuffer duplicates = new StringBuffer();
		
		// get object data
		String policyName = null;
		// Each policy name is checked on its own, and every hit adds a line; an empty buffer means
		// none is assigned. A null array returns null.
		for (int i=0; i<policyNames.length; i++) {
			policyName = policyNames[i];
			try {
				ObjectAttribute oa = (ObjectAttribute)assign.isAssigned(policyName);
				if(oa != null) {
					String assignTo = oa.getValueComponents().nextElement().toString();
					String text = loc.getString("PwdPolicy.Assign.AlreadyAssignedTo");
					// {0} in the pattern receives the assigned object and {1} the policy name.
					text = MessageFormat.format(text, new String[] { assignTo, policyName });
					// Entries end with "\n\r", and each entry after the first also gets a leading
					// "\r\n". Two hits give "A\n\r\r\nB\n\r".
					if(duplicates.length() > 0) {
						duplicates.append("\r\n");
					}
					duplicates.append(text).append("\n\r");
				}
			}
			catch(SPIException e) {
				e.printStackTrace();
				duplicates.append(e.getLocalizedMessage()).append("\n\r");
			}
		}
		return duplicates;
	}
	
	/**
	 * Checks if the contianer object is valid.
	 * @param context TaskContext
	 * @param objectNames An array string of object DN's to be checked.
	 * @return A StringBuffer contianing the results of the object check. If all containers are valid, the buffer's length will be 0.
	 */
	public static StringBuffer isObjectsValid(TaskContext context, String[] objectNames) throws Exception {
		// A null array returns null. Each invalid name adds one line ending in "\n\r".
		if (objectNames == null) {
			return null;
		}
		
		// array built with data to be shown to user
		ResourceBundle loc = ResourceBundle.getBundle("PolicyResources", context.getLocale());
		StringBuffer invalidText = new StringBuffer();
		
		String objectName = null;
		for (int i=0; i<objectNames.length; i++) {
			objectName = objectNames[i];
			if(!isObjectValid(context, objectName)) {
				String text = loc.getString("PwdPolicy.Error.InvalidObject");
				text = MessageFormat.format(text, new String[] {objectName });
				invalidText.append(text).append("\n\r");
			}
		}
		return invalidText;
	}
	
	/**
	 * Checks if the object DN is valid.
	 * @param context TaskContext
	 * @param objectDN DN of the object to check.
	 * @return true if valid name, or false otherwise.
	 * @throws Exception If an error occurs other than a missing object.
	 */
	public static boolean isObjectValid(TaskContext context, String objectDN) throws Exception {
		boolean valid = false;
		ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
		try {
			ObjectEntry object =  namespace.getObjectEntry(aoe, objectDN);
			if (object != null) {
				valid = true;
			}	
		}
		catch(SPIException e) {
			// -601 makes the DN invalid. Other lookup errors are rethrown as a plain Exception
			// with only the message.
			if(e instanceof UniqueSPIException && ((UniqueSPIException) e).getErrorCode() == -601) {	// the object does not exist
				valid = false;
			}
			else {
				throw(new Exception(e.getLocalizedMessage()));
			}
		}
		return valid;
	}
	
	/**
	 * Checks if the object name is not yet in use in the default container: Password Policies.Security.
	 * @param context TaskContext
	 * @param object New object name.
	 * @return true if valid name false otherwise.
	 * @throws Exception If an error occurs other than a missing object.
	 */
	public static boolean isObjectNameValid(TaskContext context, String object) throws Exception {
		return(isObjectNameValid(context, object, "Password Policies.Security"));
	}
	
	/**
	 * Checks if the object name is not yet in use in the supplied container.
	 * @param context TaskContext
	 * @param object New object name.
	 * @param container Container DN of the object.
	 * @return true if valid name false otherwise.
	 * @throws Exception If an error occurs other than a missing object.
	 */
	public static boolean isObjectNameValid(TaskContext context, String object, String container) throws Exception {
		boolean valid = false;
		ObjectEntry aoe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)aoe.getNamespace();
		// ObjectEntry
		String newDN = object + "." + container;
		try {
			ObjectEntry newOE =  namespace.getObjectEntry(aoe, newDN);
			if (newOE != null) {
				valid = false;
			}
			else {
				valid = true;
			}	
		}
		catch(SPIException e) {
			// Error -601 means the name is free. Any other lookup failure is rethrown as a plain
			// Exception that carries only the localized message.
			if(e instanceof UniqueSPIException && ((UniqueSPIException) e).getErrorCode() == -601) {	// the object does not exist
				valid = true;
			}
			else {
				throw(new Exception(e.getLocalizedMessage()));
			}
		}
		return valid;
	}

	public static boolean isValidCharacters(String name) {
		return isDefinedCharactersEncoded(name);
	}
	
	/**
	 * Checks that '+', '.' and '=' are escaped with a backslash and that a backslash
	 * is only followed by a backslash or one of those characters.
	 */
	public static boolean isDefinedCharactersEncoded(String name) {
		boolean legal = true;
		boolean lastslash = false;
		boolean laststar = false;
		// A name is valid when every '+', '.' and '=' has a backslash directly before it and every
		// backslash is followed by one of those three characters or by a second backslash. For
		// example "a\.b" and "a\\b" pass, while "a.b" and "a\xb" fail.
		for(int j = 0; j < name.length(); j++) {
			if(name.charAt(j) == '\\') {
				// This backslash completes an escaped backslash pair. Both flags are cleared, so
				// the character after the pair is checked on its own.
				if(lastslash) {
					lastslash = false;
					laststar = false;
				}
				else if(laststar) {
					//error
					return false;
				}
				else {
					lastslash = true;	// first backslash
					laststar = true;
				}
			}
			else if(name.charAt(j) == '+') {
				if(lastslash) {
					// valid
					lastslash = false;
					laststar = false;
				}
				else {
					// error all other occurances must be escaped
					return false;
				}
			}
			else if(name.charAt(j) == '.') {
				if(lastslash) {
					// valid
					lastslash = false;
					laststar = false;
				}
				else {
					// error all other occurances must be escaped
					return false;
				}
			}
			else if(name.charAt(j) == '=') {
				if(lastslash) {
					// valid
					lastslash = false;
					laststar = false;
				}
				else {
					// error all other occurances must be escaped
					return false;
				}
			}
			else {
				// Any other character directly after a single backslash rejects the whole name.
				if(lastslash) {
					// error, second character not valid
					return false;
				}
			}
		}
		return legal && !lastslash;
	}
	
	public static boolean isValidLength(String name) {
		boolean legal = true;
		// The limit is inclusive: a 256-character name passes and a 257-character name fails.
		if(name.length() > 256) legal = false;
		return(legal);
	}
	
	public static String[] readStreamAttr(ObjectAttribute streamAttr)
		throws SPIException, IOException {
		
		if(streamAttr == null) {
			return null;
		}
		// byte stream
		ValueComponent strm = (ValueComponent)streamAttr.getValueComponents().nextElement();
		String[] strArray = null;
		BufferedReader in = null;
		Vector toknList = new Vector();
		in =new BufferedReader(new InputStreamReader(((StreamValue)strm).getValue()));
		try {
			if (in  != null) {in.close();}
        }
        catch (IOException ex) {}

		in =new BufferedReader(new InputStreamReader(((StreamValue)strm).getValue(), "utf-8"));
		
		String line = "";
		// Each line becomes one array element with its terminator removed. An empty stream gives
		// an empty array, and a null attribute gives null.
		while ((line = in.readLine()) != null) {
			toknList.add(line);
		}
		try {
			if (in  != null) {in.close();}
        }
        catch (IOException ex) {
        	
        }
		
		strArray = new String[toknList.size()];
		toknList.copyInto(strArray);
 	
		return strArray;
	}
	
	public static String[] readStreamAttr(String streamAttr)
	throws IOException {
		String[] strArray = null;
		
		if(streamAttr == null) {
			return strArray;
		}
		BufferedReader in = null;
		Vector toknList = new Vector();
		// The string is passed through UTF-8 bytes only so that readLine can split it. "\n", "\r"
		// and "\r\n" all end a line, so "a\r\nb" gives {"a", "b"}.
		ByteArrayInputStream bais = new ByteArrayInputStream(streamAttr.getBytes("utf-8"));
		in =new BufferedReader(new InputStreamReader(bais, "utf-8"));

		String line = "";
		while ((line = in.readLine()) != null) {
			toknList.add(line);
		}
		try {
			if (in  != null) {in.close();}
		}
		catch (IOException ex) {}
		
		strArray = new String[toknList.size()];
		toknList.copyInto(strArray);
		
		return strArray;
	}

    /**
     * Scans the html request for security questions and returns 
     * true if the user added a security question to the list.
     * @param req HttpServletRequest
     * @return true if user added a security question, otherwise <code>false</code>.
     */
    public static boolean checkForQuestion(HttpServletRequest req) {
        int total = 0;
        int numQuesAdded = 0;
        // The totals come from the request and must be numeric, or parseInt throws. "" and "0"
        // both mean no rows.
        String atTR = PolicyUtil.getParameter(req, "TotalRequired");        
        if ((!atTR.equals("")) && (!atTR.equals("0"))) {
            total = Integer.parseInt(atTR);
        }
        for (int i = 0; i < total; i++) {
            // Rows are numbered from 1. With TotalRequired=3, RequiredQ1CB to RequiredQ3CB are
            // read, and only the exact value "true" counts.
            String rq = req.getParameter("RequiredQ" + (i + 1) + "CB");
            if (rq != null) {
                if (rq.equals("true")) {
                    numQuesAdded++;
                }
            }
        }
        String atTTQ = PolicyUtil.getParameter(req, "TotalRandom");      
        if ((!atTTQ.equals(""))&& (!atTTQ.equals("0")))
        {
            total = Integer.parseInt(atTTQ);
        } else {
            total = 0;
        }
        
        for (int i = 0; i < total; i++) {
            String rq = req.getParameter("RandomQ" + (i + 1) + "CB");
            if (rq != null) {
                if (rq.equals("true")) {
                    numQuesAdded++;
                }
            }
        }
        if (numQuesAdded > 0) {
            return true;
        } else {
            return false;
        }
    }    

    /**
     * Tests if the request contains at least one question or a new question type.
     * @param req HttpServletRequest.
     * @return true if user provides a question, otherwise <code>false</code>.
     */
    public static boolean checkForQuestionOnEdit(HttpServletRequest req) {
        int total = 0;
        int totalQuestions = 0;
        String atTR = PolicyUtil.getParameter(req, "TotalRequired");
        if ((!atTR.equals("")) && (!atTR.equals("0"))) {
            total = Integer.parseInt(atTR);
        }
        for (int i = 0; i < total; i++) {
            // In edit mode a question counts when its text field is non-empty. No checkbox is
            // involved.
            String rq = req.getParameter("RequiredQ" + (i + 1));
            if (rq != null) {
                if (!rq.equals("")) {
                    totalQuestions++;
                }
            }
        }

        String atTTQ = PolicyUtil.getParameter(req, "TotalRandom");
        if ((!atTTQ.equals("")) && (!atTTQ.equals("0"))) {
            total = Integer.parseInt(atTTQ);
        } else {
            total = 0;
        }

        for (int i = 0; i < total; i++) {
            String rq = req.getParameter("RandomQ" + (i + 1));
            if (rq != null) {
                if (!rq.equals("")) {
                    totalQuestions++;
                }
            }
        }
        if (totalQuestions > 0) {
            return true;
        }
        // With no question in the lists, a non-empty NewQType still counts as providing a
        // question.
        String newq = req.getParameter("NewQType");
        if ((newq != null) && (!newq.equals(""))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Test to see if the supplied container can hold password policy objects.
     * @param container ObjectEntry container to test.
	 * @return <code>true</code> if the object can hold password policies, or <code>false </code>.
     */
    public static boolean canContainerHoldPasswordPolicy(ObjectEntry container) {
    	boolean canContain = false;

    	NDSNamespace namespace = (NDSNamespace)container.getNamespace();
    	// The container's class name must appear literally, ignoring case, in the policy class's
    	// containment list.
    	String containerClass = container.getObjectType().getName();
    	try {
	    	ClassDefinition policyClass = namespace.getSchemaDefinition(container).getClassDefinition("nspmPasswordPolicy");
			String[] containClasses = policyClass.getContainmentClasses();
    		if(containClasses != null) {
				for(int i=0;i<containClasses.length;i++) {
					String contClass = containClasses[i];
					if(containerClass.equalsIgnoreCase(contClass)) {
						canContain = true;
						break;
					}
				}
			}	
    	}
    	catch(Exception exp) {
    		// Any schema lookup failure reports the container as unable to hold the class.
    		canContain = false;
    	}
    	return(canContain);
    }

    /**
     * Test to see if the supplied container can hold challenge set objects.
     * @param container ObjectEntry container to test.
	 * @return <code>true</code> if the object can hold challenge sets, or <code>false</code>.
     */
    public static boolean canContainerHoldChallengeSet(ObjectEntry container) {
    	boolean canContain = false;

    	NDSNamespace namespace = (NDSNamespace)container.getNamespace();
    	String containerClass = container.getObjectType().getName();
    	try {
	    	ClassDefinition challangeSetClass = namespace.getSchemaDefinition(container).getClassDefinition("nsimChallengeSet");
			String[] containClasses = challangeSetClass.getContainmentClasses();
    		if(containClasses != null) {
				for(int i=0;i<containClasses.length;i++) {
					String contClass = containClasses[i];
					if(containerClass.equalsIgnoreCase(contClass)) {
						canContain = true;
						break;
					}
				}
			}	
    	}
    	catch(Exception exp) {
    		canContain = false;
    	}
    	return(canContain);
    }

    /**
     * Tests to see if the current question is being duplicated in the challenge sest.
     * @param req HttpServletRequest
     * @return true if question is duplicated, otherwise <code>false</code>.
     */
    public static boolean checkForDuplicateQuestion(HttpServletRequest req) {
        ArrayList questions = new ArrayList();
        int total = 0;
        String atTR = PolicyUtil.getParameter(req, "TotalRequired");
        String newQ = PolicyUtil.getParameter(req, "NewQuestion");
        if (!atTR.equals("") && !atTR.equals("0")) {
            total = Integer.parseInt(atTR);
        }
        if ((newQ != null)&& (!newQ.equals(""))) {
            // The new question goes into the list first, so a checked row with the same text
            // counts as a duplicate.
            questions.add(newQ.toLowerCase());
        }
        for (int i = 0; i < total; i++) {
            String rq = req.getParameter("RequiredQ" + (i + 1) + "CB");
            String rqt2 = req.getParameter("RequiredQ" + (i + 1));
            if (rqt2 == null) {
                continue;
            }
            // A checked "UserDefined" row is skipped. Unchecked rows are never compared.
            if ( rqt2.equals("UserDefined") &&
            		"true".equals(rq) ) {
                continue; // checked user defined questions are not compared
            }
            if (rq != null) {
                if (rq.equals("true")) {
                        // Comparison is case-insensitive through toLowerCase. Required and random
                        // rows share one list, so a repeat across the two lists is also caught.
                        if (questions.contains(rqt2.toLowerCase())) {
                            return true;
                        } else {
                            questions.add(rqt2.toLowerCase());
                        }
                    }
                }
            }
            
        String atTTQ = PolicyUtil.getParameter(req, "TotalRandom");
        int nTCQ = 0;
        if ((!atTTQ.equals("")) && (!atTTQ.equals("0"))) {
            nTCQ = Integer.parseInt(atTTQ);
        }

        for (int i = 0; i < nTCQ; i++) {
            String rq = req.getParameter("RandomQ" + (i + 1) + "CB");
            String rqt2 = req.getParameter("RandomQ" + (i + 1));
            if (rqt2 == null) {
                continue;
            }
            if ( rqt2.equals("UserDefined") &&
            		"true".equals(rq) ) {
            	continue;
            }
            if (rq != null) {
                if (rq.equals("true")) {
                    if (questions.contains(rqt2.toLowerCase())) {
                        return true;
                    } else {
                        questions.add(rqt2.toLowerCase());
                    }
                }
            }
        }
        return false;
    }
    
    /**
	 * Tests to see if the current question is being duplicated in the challenge sest.
	 * @param req HttpServletRequest
	 * @return true if question is duplicated, otherwise <code>false</code>.
     */
    public static boolean checkForDuplicateQuestionOnEdit(HttpServletRequest req) {
        ArrayList questions = new ArrayList();
        int total = 0;
        String atTR = PolicyUtil.getParameter(req, "TotalRequired");
        String newQ = PolicyUtil.getParameter(req, "NewQuestion");
        if (!atTR.equals("") && !atTR.equals("0")) {
            total = Integer.parseInt(atTR);
        }
        if ((newQ != null) && (!newQ.equals(""))) {
            questions.add(newQ.toLowerCase());
        }
        for (int i = 0; i < total; i++) {
            String rqt2 = req.getParameter("RequiredQ" + (i + 1));
            if (rqt2 == null) {
                continue;
            }
            // In edit mode every non-empty row takes part except "UserDefined". No checkbox is
            // read.
            if ( rqt2.equals("UserDefined") ){
                    continue; 
            }
            if (rqt2 != null && (!rqt2.equals(""))) {
                if (questions.contains(rqt2.toLowerCase())) {
                    return true;
                } else {
                    questions.add(rqt2.toLowerCase());
                }
            }
        }
		
        String atTTQ = PolicyUtil.getParameter(req, "TotalRandom");
        int nTCQ = 0;
        if ((!atTTQ.equals("")) && (!atTTQ.equals("0"))) {
            nTCQ = Integer.parseInt(atTTQ);
        }

        for (int i = 0; i < nTCQ; i++) {
            String rqt2 = req.getParameter("RandomQ" + (i + 1));
            if (rqt2 == null) {
                continue;
            }
            if ( rqt2.equals("UserDefined") ) {
            	continue;
            }
            if (rqt2 != null && (!rqt2.equals(""))) {
                if (questions.contains(rqt2.toLowerCase())) {
                    return true;
                } else {
                    questions.add(rqt2.toLowerCase());
                }
            }
        }
		return false;
    }        

	/**
	 * Verifies that the simple password module is installed by checking that
	 * an NMAS login method is configured with the simple password method ID.
	 * @param context TaskContext
     * @return True if simple password is found, false otherwise.
     */
    public static boolean checkForSimplePasswordModule(TaskContext context) throws Exception {
        boolean installed = false;
        ObjectEntry aOE = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
        NDSNamespace nmspc = (NDSNamespace)aOE.getNamespace();
        
        try{
        	ObjectEntry secOE = nmspc.getObjectEntry(aOE, "Security");
        	if(secOE == null) {
        		return false;
        	}
        	// get object
        	NSObject secNSO = nmspc.getDetails(secOE);
        	// The login method container is named by an attribute on Security. A missing or empty
        	// value means the module counts as not installed.
        	String containerDN = null;
        	
	        // get login method container DN
	        ObjectAttribute container  =  secNSO.getAttribute("SAS:Login Method Container DN");
	        if(container == null) {
	        	return false;
	        }
    		containerDN = container.getValueComponents().nextElement().toString();
    		if(containerDN == null || containerDN.equals("")) {
	        	return false;
	        }
			ResultModifier rm = new ResultModifier( "SearchModifier" );
			// sort
	    	rm.setSortByKey( 0 );
			
			// set search level
			rm.setSubContainerSearch( false );
			// search based on class
			rm.setIncludeSubClasses(true);
			String classDef = "*";
			String[] strAttrs = { "SAS:NMAS Login Method" };
			
	        rm.addFilter( new ResultModifierFilterEntry( classDef, strAttrs ) );
			ObjectEntry baseOEnt = nmspc.getObjectEntry(aOE, containerDN);
	        ObjectEntryEnumeration oeEnum = nmspc.getChildren( baseOEnt, rm );
			if(oeEnum == null)
			{
				Debug.out("    performPost: getChildren() returned null enum");
			}
			else
			{
				Debug.out("    performPost: getChildren() returned valid enum");
				ObjectEntry entry = null;
				// The loop stops when next() returns null. The first method whose identifier
				// matches returns true.
				while((entry = oeEnum.next()) != null) {
			        ObjectAttribute val =  nmspc.getAttribute(entry, "SAS:Method Identifier");
			        if (val != null) {
			        	String guid = val.getValueComponents().nextElement().toString();
	            		if(guid != null && guid.equals("0409000000")) {
			        		return true;
			        	}
			        }
				}
				// not found
				return false;
			}
        }
        catch(SPIException spi)
		{
			// SPIException failures count as not installed, while other exceptions reach the
			// caller.
			installed = false;
		}
        return(installed);
	}

	/**
	 * Gets a list of password policies for the specified container.
	 * @param context TaskContext
	 * @param containerDN DN of the container to get the password policy list.
	 * @param searchSub Whether to search below the DN.
	 * @param sortBy The sort field.
	 * @param sortOrder The sort order.
	 * @param xmlDoc Document to receive the results of the search as an xml document.
     */
	public static void getListOfPasswordPolicies(TaskContext context, String containerDN, boolean searchSub, String sortBy, String sortOrder, Document xmlDoc) {
		String classDef = "*";
		String[] strAttrs = { "nspmPasswordPolicy" };
		ArrayList passwordPolicies = new ArrayList(100);
		org.w3c.dom.Element node = xmlDoc.getDocumentElement();
		node.setAttribute("container-dn", containerDN);
		node.setAttribute("search-sub-containers", String.valueOf(searchSub));
	
		ObjectEntry rootOE = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)rootOE.getNamespace();
		ResultModifier rm = new ResultModifier( "SearchModifier" );
		rm.setSubContainerSearch( searchSub );
		// search based on class
		rm.setIncludeSubClasses(true);
		rm.addFilter( new ResultModifierFilterEntry( classDef, strAttrs ) );
		ObjectEntryEnumeration oeEnum = null;
		try {
			ObjectEntry searchOE = namespace.getObjectEntry(rootOE, containerDN);
			oeEnum = namespace.getChildren(searchOE, rm);
			if(oeEnum != null) {					
				ObjectEntry object = null;
				while(oeEnum.hasMoreElements()) {
					object = oeEnum.next();
					PwdPolicy policy = new PwdPolicy(object);
					policy.setSortBy(sortBy);
					policy.setSortOrder(sortOrder);
					passwordPolicies.add(policy);
				}
			}
		}
		catch(Exception exp) {
			// A search failure is recorded on the result document, and any policies already
			// gathered are still listed.
			node.setAttribute("error", exp.getLocalizedMessage());
		}
		if(passwordPolicies.size() > 0) {
			PwdPolicy comparator = (PwdPolicy)passwordPolicies.get(0);
			// Every element has the same sort settings, so the first one serves as the comparator
			// for the whole list.
			Collections.sort(passwordPolicies, comparator);
			for(int i=0;i<passwordPolicies.size();i++) {
				PwdPolicy policy = (PwdPolicy)passwordPolicies.get(i);
				String name = "name";
				// create children
				org.w3c.dom.Element objXML = xmlDoc.createElement("object");
				node.appendChild(objXML);
				org.w3c.dom.Element n = xmlDoc.createElement(name);
				objXML.appendChild(n);
				String nameValue = policy.getName();
				n.appendChild(xmlDoc.createCDATASection(nameValue));
				
				org.w3c.dom.Element d = xmlDoc.createElement("DN");
				objXML.appendChild(d);
				d.appendChild(xmlDoc.createCDATASection(policy.getDN()));
				
				org.w3c.dom.Element l = xmlDoc.createElement("parent-dn");
				objXML.appendChild(l);
				l.appendChild(xmlDoc.createCDATASection(policy.getParentDN()));
				
				// description
				org.w3c.dom.Element dsc = xmlDoc.createElement("description");
				objXML.appendChild(dsc);
				String description = policy.getDescription();
				// An empty description leaves an empty description element.
				if(SharedUtil.hasString(description)) {
					dsc.appendChild(xmlDoc.createCDATASection(description));
				}
				
				// Only the first assignment's DN is written. num-assignments carries the full
				// count, and 0 means no DN child.
				int count = 0;
				org.w3c.dom.Element assgn = xmlDoc.createElement("assignments");
				objXML.appendChild(assgn);
				
				ArrayList assignments = policy.getAssignments();
				if(assignments != null && assignments.size() > 0) {
					count = assignments.size();
					// first assignment only
					d = xmlDoc.createElement("DN");
					assgn.appendChild(d);
					d.appendChild(xmlDoc.createCDATASection((String)assignments.get(0)));
				}
				assgn.setAttribute("num-assignments", String.valueOf(count));
			}
		}
	}
	
	/**
	 * Builds a cached XML document listing the attributes with string-like syntaxes, sorted alphabetically.
	 * @param root object entry used to reach the schema
	 * @return doc XML document with all possible attributes
	 */
	public static Document getListOfPotentialDisallowedAttributes(ObjectEntry root) {
    	// The document is cached in a static field once a call has read the schema. Later calls
    	// ignore their root argument.
    	if(m_attributeDoc != null) {
    		return m_attributeDoc;	// all set
    	}
    	
    	Document doc = DocumentFactory.newDocument();
		org.w3c.dom.Element node = doc.createElement("attribute-list");
		// add base XML node
		doc.appendChild(node);
		
    	ArrayList sortedAttrs = new ArrayList();
    	try {
	        AdminNamespace namespace = (AdminNamespace)root.getNamespace();
	        
	    	// get dir ADs
	    	String name = null;
	    	AttributeDefinition[] allAttrs = namespace.getSchemaDefinition(root.getRoot()).getAttributeDefinitions();
			for(int i=0;i<allAttrs.length;i++) {
				name = allAttrs[i].getSyntax().getName();
				// keep only string-like syntaxes
				if(
						name.equalsIgnoreCase(NDSSyntax.SYN_CI_STRING.getName()) ||
						name.equalsIgnoreCase(NDSSyntax.SYN_CE_STRING.getName()) ||
						name.equalsIgnoreCase(NDSSyntax.SYN_NU_STRING.getName()) ||
						name.equalsIgnoreCase(NDSSyntax.SYN_PR_STRING.getName()) ||
						name.equalsIgnoreCase(NDSSyntax.SYN_TEL_NUMBER.getName()) ||
						name.equalsIgnoreCase(NDSSyntax.SYN_CI_LIST.getName()) ||
						name.equalsIgnoreCase(NDSSyntax.SYN_PO_ADDRESS.getName()) ) {
						sortedAttrs.add(allAttrs[i].getName());
				}
			}
			// sort
			Collections.sort(sortedAttrs, SharedUtil.getCollator());
			String attrName = null;
	        for(int i=0;i<sortedAttrs.size();i++) {
	            attrName = (String)sortedAttrs.get(i);
	            org.w3c.dom.Element attrNode = doc.createElement("attribute");
	    		node.appendChild(attrNode);
	    		attrNode.setAttribute("name", attrName);
	        } 
	        m_attributeDoc = doc;
		}
		catch(SPIException spi) {
		}
		
		return(doc);
	}

	
}
