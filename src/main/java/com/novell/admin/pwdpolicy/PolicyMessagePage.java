package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Property page for a policy object's nspmChangePasswordMessage attribute.
 */
public class PolicyMessagePage extends DirPropertyBookPage implements RuntimePlugin
{
	// language resources
	ResourceBundle m_res = null;

	/**
	 * This implements shouldShow for the RuntimePlugin. It determines whether this page is shown for the object.
	 *
	 * @param nsObject
	 *            The object the page is for.
	 * @param taskContext
	 *            The TaskContext object that contains all information that a task needs to exist.
	 *
	 * @return the result of PolicyUtil.shouldPageShow.
	 */
	public boolean shouldShow(NSObject nsObject, TaskContext taskContext)
	{
		// Whether the page appears is decided entirely by PolicyUtil.shouldPageShow.
		return PolicyUtil.shouldPageShow(nsObject, taskContext);
	} // end shouldShow(NSObject nsObject, TaskContext taskContext)

	/**
	 * The bundle is loaded here on the first call, and cache() also depends on it. A failure
	 * reading the message is reported without stopping the page from rendering.
	 */
	public void show(PropertyPageContext context) throws PageException
	{
		// get the language resources
		if (m_res == null)
			m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());

		m_JSPDataObject = new Properties();
		NSObject nsObject = getDirPropertyBook().getNSObject();

		try {
			PolicyUtil.getMessage(m_JSPDataObject, nsObject);
		} catch (Exception e) {
			eMFrameUtils.setErrorMessage(e, context);
		}
	}

	/**
	 * A failure in this method throws before super.cache runs, so the page state is not cached for
	 * that submit.
	 */
	public void cache(PropertyPageContext context) throws PageException
	{
		NSObject nsObject = getDirPropertyBook().getNSObject();
		I18NServletRequest request = context.getHttpServletRequest();

		try
		{
			// The length is checked before anything is written. A message that is too long changes
			// no attribute.
			String data = PolicyUtil.getParameter(request, "Input_Message");
			// check if the data is larger then what is allowed
			if (PolicyUtil.isValidLength(data) == false)
				throw new PageException("Error", m_res.getString("PwdPolicy.Error.MessageToLong"));
			// The map has one entry, but store handles any number of attribute names.
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("nspmChangePasswordMessage", data);
			store(nsObject, hash);
		} catch (Exception e) {
			// The PageException raised above is also wrapped here, inside a new PageException.
			throw new PageException(e);
		}
		// Let the state get cached.
		super.cache(context);
	} // end cache(PropertyPageContext context) throws PageException

	/**
	 * This method will iterate through the map of items and set the values into the attributes.
	 *
	 * @param nsObject
	 *            NSObject that these items will be stored against.
	 * @throws ComponentCreationException
	 * @throws SnapinVetoException
	 * @throws SPIException
	 * @throws NamespaceException
	 */
	private void store(NSObject nsObject, HashMap<String, String> hash)
			throws NamespaceException, SPIException, SnapinVetoException, ComponentCreationException
	{
		// Get the keys from the map.
		Set<String> keys = hash.keySet();
		// Every value in the map must be non-null. An empty string means delete the attribute.
		Iterator<String> iter = keys.iterator();

		ObjectEntry oe = nsObject.getObjectEntry();
		// The attribute definition for a name the object lacks is looked up in the namespace of
		// the object's type.
		NDSNamespace namespace = (NDSNamespace) oe.getObjectType().getNamespace();

		while (iter.hasNext() == true)
		{
			// get the value from the key.
			String key = iter.next();
			// get the value from the hashmap
			String value = hash.get(key);

			ObjectAttribute objAttribute = nsObject.getAttribute(key);

			// There are four cases. Absent with text adds the attribute, present with text
			// replaces it, present and empty deletes it, and absent and empty does nothing.
			if ((objAttribute == null) && (value.equals("") == false))
			{
				// the attribute doesn't exist add it
				AttributeDefinition attrDefn = namespace.getAttributeDefinition(oe, key);
				NDSSyntax nds = (NDSSyntax) attrDefn.getSyntax();

				// create a Value Component from the string
				ValueComponent valueComponent = nds.createValueComponent(value);

				// Create a new object attribute
				ObjectAttribute newObjectAttribute = new ObjectAttribute(attrDefn);
				// Add the value to the object attribute
				newObjectAttribute.addComponent(valueComponent);
				// Add the object attribute to the object
				nsObject.addAttribute(newObjectAttribute);
			}
			else if ((objAttribute != null) && (value.equals("") == false))
			{
				// we have a varying attribute so just modify it
				NDSSyntax nds = (NDSSyntax) objAttribute.getAttributeDefinition().getSyntax();

				// create a Value Component from the string
				ValueComponent valueComponent = nds.createValueComponent(value);
				// Only the first existing value is replaced. Any further values on the attribute
				// are kept.
				objAttribute.replaceComponent((ValueComponent) objAttribute.getValueComponents().nextElement(),
						valueComponent);
			}
			else if ((objAttribute != null) && value.equals(""))
			{
				// we have a varying attribute and need to delete it
				nsObject.deleteAttribute(key);
			}

		}
	} // end store(NSObject nsObject, HashMap<String, String> hash)
} // end public class PolicyMessagePage extends DirPropertyBookPage
