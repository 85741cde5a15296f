package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.SharedDSUtil;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.admin.sharedcontentv1.SharedXMLUtil;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.xml.dom.DocumentFactory;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * This is the task which supports displaying a list of Policies within a container.  There is a parameter for whether
 * or not to search subtrees of the container.
 */
public class PolicyListTask extends Task
{
	// Resources bundle
	ResourceBundle m_res = null;

	// Character set
	String charset = "UTF-8";

	/**
	 * This is the method that co-ordinates the behavior of this task. The task
	 * is implemented as a state machine. This method programmatically loads the
	 * stylesheet for the page that matches the nextState.
	 *
	 * <ol>
	 * <li>initialState, ok or no state: This state loads the PolicyListTask.jsp page or error page</li>
	 * <li>doDeletePolicy: After a PasswordPolicy is selected and delete button clicked</li>
	 * <li>GetListOfPolicies: After typing in a container and clicking in the checkbox for whether
	 * 						  or not to search subtrees for more Policy's.</li>
	 * <li>ValidateContainer: Checks whether the given container exists.</li>
	 * </ol>
	 * @param context A refenrence to the TaskContext object that contains all
	 *          information that a task needs to exist.
	 * @param JSPDataObject Task properties (not used).
	 * @return true if the task is successful.
	 */
	public boolean execute(TaskContext context, Properties JSPDataObject)
	{
		// Every failure in the state handlers ends in the catch below, which switches to the
		// generic error page and reports the exception message under the list title.
		try
		{
			HttpServletRequest httpServletRequest = context.getRequest();
			// Without a request, the method returns false before any stylesheet or data object is
			// set.
			if (httpServletRequest == null)
			{
				return false;
			}

			// get the resource bundle
			if (m_res == null)
				m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());

			//---------------------------------------------------------------------------------
			// Cycle thru data
			//---------------------------------------------------------------------------------
	        // store the data in a properties object so that it may be accessed by the .jsp page.
	        m_JSPDataObject = new Properties();

	        String nextState = null;
			if (httpServletRequest != null)
			{
				nextState = httpServletRequest.getParameter("nextState");
			}

			// These three values are compared case-sensitively, but the other states ignore case.
			// For example, "OK" falls through to the invalid-state exception, while
			// "getlistofpolicies" is accepted.
			if ((nextState == null) || nextState.equals("initialState") || nextState.equals("ok"))
			{
				// The list page is selected before showInitialForm runs, so it stays selected even
				// when that method returns early. It is replaced only if the method throws.
				setModuleStylesheet("pwdpolicy/PolicyListTask.jsp");
				showInitialForm(context);
				return true;
			}
			else if (nextState.equalsIgnoreCase("doDeletePolicy"))
			{
				// The delete, list and validate states do not change the stylesheet here. Each one
				// only puts its serialized result under "XMLData".
				doDeletePolicy(context, httpServletRequest);
				return true;
			}
			else if (nextState.equalsIgnoreCase("GetListOfPolicies"))
			{
				handleGetListOfPolicies(context, httpServletRequest);
				return true;
			}
			else if (nextState.equalsIgnoreCase("ValidateContainer"))
			{
				handleValidateContainer(context, httpServletRequest);
				return true;
			}
			else
			{
				// An unknown state is turned into an exception so the catch below shows it, with
				// the offending value in the message.
				throw new RuntimeException("Task received invalid nextState:" + nextState);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			setModuleStylesheet("dev/GenErr.jsp");
			// The title comes from the resource bundle, and the body is whatever message the
			// exception carried.
			eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), context);
			return false;
		}
	} // end execute(TaskContext context, Properties JSPDataObject)

	/**
	 * This static method determines whether it is appropriate for this task to run.
	 *
	 * @exception Exception thrown by PolicyUtil.shouldTaskRun.
	 */
	public static void shouldRun(HttpServletRequest httpServletRequest, String id) throws Exception
	{
		// call the Util methods for whether we should run this task
		PolicyUtil.shouldTaskRun(httpServletRequest, id);
	} // end shouldRun()

	/**
	 * This method will cache value that is sorted by to the context.
	 *
	 * @param context A reference to the TaskContext object that contains all information that a task needs to exist.
	 * @param sortBy String containing what to sort the container data by last
	 */
	private void cacheSortBy(TaskContext context, String sortBy)
	{
		// Cache the sort by value.
		context.setAttribute("sortBy", sortBy);
	} // end cacheSortBy(TaskContext context, String sortBy)

	/**
	 * This method will cache value that is sorted order to the context.
	 *
	 * @param context A reference to the TaskContext object that contains all information that a task needs to exist.
	 * @param sortOrder String containing what the sort order was last
	 */
	private void cacheSortOrder(TaskContext context, String sortOrder)
	{
		// Cache the sort order value.
		context.setAttribute("sortOrder", sortOrder);
	} // end cacheSortOrder(TaskContext context, String sortOrder)

	/**
	 * This method will retrieve the selected Policy and then attempt to delete this object.
	 * After the deletion, it will either return a failure or success message.
	 *
	 * @param context A reference to the TaskContext object that contains all information that a task needs to exist.
	 * @param httpServletRequest A reference to the request that is used to communicate with the Browser.
	 * @exception Exception If unable to find the attribute on the object.
	 */
	private void doDeletePolicy(TaskContext context, HttpServletRequest httpServletRequest) throws Exception
	{
		// xml document result document
		String errorDesc = null;
		// The response is a "results" document whose status attribute is "success" or "failure".
		Document doc = DocumentFactory.newDocument();
		// Create the root element of the document.
		Element root = doc.createElement("results");
		doc.appendChild(root);

		// get the parameters from the request
		String DN = httpServletRequest.getParameter("PolicyListOptions");

		// Get the namespace from the authentication broker that is from Directory Manager.
		ObjectEntry oe = (ObjectEntry) context.getAuthenticationBroker().getAPIObject(
				"NDSNamespace");
		// oe first holds the namespace entry from the broker and is then reused for the object
		// being deleted. A failure here propagates to execute.
		NDSNamespace nds = (NDSNamespace) oe.getNamespace();

		// The return in the catch still runs the finally block, so a result document is written
		// for both outcomes.
		try
		{
			oe = SharedDSUtil.getOEFromDN(nds, DN);
			SharedDSUtil.removeObject(oe);
		}
		catch(Exception e)
		{
			// The exception's localized message, or the exception itself when it has none, becomes
			// the err-desc attribute of the result.
			errorDesc = SharedUtil.hasString(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString();
			return;
		}
		finally
		{
			// Whether the status is success or failure depends only on whether errorDesc holds
			// text.
			if (SharedUtil.hasString(errorDesc) == true)
			{
				root.setAttribute("status", "failure");
				root.setAttribute("err-desc", errorDesc);
			}
			else
			{
				// request was successful
				root.setAttribute("status", "success");
			}

			// Serialize the xml document.
			String xmlData = SharedXMLUtil.serializeXMLDocument(doc, true, false);
			// put the result into the data object for the jsp to get.
			m_JSPDataObject.put("XMLData", xmlData);
		}
	} // end doDeletePolicy(TaskContext context, HttpServletRequest httpServletRequest) throws Exception

	/**
	 * This method will read the request parameter to determine whether something was passed.
	 * If it is not found in the request then lookup this value in the TaskContext.
	 * This value is returned.
	 *
	 * @param httpServletRequest A reference to the request that is used to communicate with the Browser.
	 * @param context A reference to the TaskContext object that contains all information that a task needs to exist.
	 * @return String representing what the container data will be sorted by.
	 */
	private String getSortBy(HttpServletRequest httpServletRequest, TaskContext context)
	{
		// default the return value
		String sortBy = null;

		// attempt to pull the sort by value out of the request
		sortBy = httpServletRequest.getParameter("sortBy");

		// check whether the sort by value was not in the request
		if (SharedUtil.hasString(sortBy) == false)
		{
			// See if the sort by value was cached
			sortBy = (String) context.getAuthAttribute("sortBy");
		}

		// check whether the value was still not found
		if (SharedUtil.hasString(sortBy) == false)
		{
			// default the value to the name
			sortBy = "name";
		}

		// The lookup order is the request parameter, then the cached value, then "name". A request
		// with no sortBy and nothing cached sorts by name.
		return sortBy;
	} // end getSortBy(HttpServletRequest httpServletRequest, TaskContext context)

	/**
	 * This method will read the request parameter to determine whether something was passed.
	 * If it is not found in the request then lookup this value in the TaskContext.
	 * This value is returned.
	 *
	 * @param httpServletRequest A reference to the request that is used to communicate with the Browser.
	 * @param context A reference to the TaskContext object that contains all information that a task needs to exist.
	 * @return String representing the order the container data will be sorted in.
	 */
	private String getSortOrder(HttpServletRequest httpServletRequest, TaskContext context)
	{
		// default the value to null
		String sortOrder = null;

		// attempt to pull the sort order value out of the request
		sortOrder = httpServletRequest.getParameter("sortOrder");

		// check whether there was no sort order value in the request
		if (SharedUtil.hasString(sortOrder) == false)
		{
			// attempt to pull the sort order value from the task context.
			sortOrder = (String) context.getAuthAttribute("sortOrder");
		}

		// check whether the sort order value was still not found
		if (SharedUtil.hasString(sortOrder) == false)
		{
			// default the value to ascending
			sortOrder = "ascending";
		}

		// The order comes from the request parameter, then the cached value, and otherwise
		// defaults to "ascending".
		return sortOrder;
	} // end getSortOrder(HttpServletRequest httpServletRequest, TaskContext context)

	/**
	 * This method uses the container DN from the request, along with the flag whether to search
	 * sub containers, to retrieve a list of Policies from within this container.
	 * This information is then returned to the client where it will be displayed to the screen.
	 *
	 * @param context The TaskContext object that contains all information that a task needs to exist.
	 * @param httpServletRequest The request that is used to communicate with the Browser.
	 */
	private void handleGetListOfPolicies(TaskContext context, HttpServletRequest httpServletRequest)
	{
		// Subtrees are searched only when the request carries "true", in any letter case.
		boolean searchSubContainers = false;

		// create the XML tree that will be returned to the browser
		Document doc = DocumentFactory.newDocument();
		// Create the root element of the document.
		Element root = doc.createElement("PasswordPolicies");
		doc.appendChild(root);

		// get the parameters from the request
		String containerDN = httpServletRequest.getParameter("containerDN");

		// check if the container DN exists
		if (SharedUtil.hasString(containerDN) == true)
		{
			// cache the container DN
			context.setAttribute("containerDN", containerDN);

			// The flag is cached only when the request supplies one. A request without it searches
			// just the given container but leaves any earlier cached flag in place.
			String tmp = httpServletRequest.getParameter("search-sub-containers");
			// check whether something was specified
			if (SharedUtil.hasString(tmp) == true)
			{
				if (tmp.equalsIgnoreCase("true") == true)
					searchSubContainers = true;
				// The raw string is cached, for example "TRUE". showInitialForm reads it back with
				// the same case-insensitive test.
				context.setAttribute("search-sub-containers", tmp);
			}

			// The container DN is already cached at this point, but the sort values are cached
			// only after the list query returns. If the query throws, the exception reaches
			// execute and the previous sort settings remain.
			String sortBy = getSortBy(httpServletRequest, context);
			String sortOrder = getSortOrder(httpServletRequest, context);
			// get the list of Policy's from the container
			PolicyUtil.getListOfPasswordPolicies(context, containerDN, searchSubContainers, sortBy, sortOrder,
					doc);
			// Cache the sort order in the context
			cacheSortBy(context, sortBy);
			cacheSortOrder(context, sortOrder);
		}
		else
		{
			// send an error
			root.setAttribute("error", "A container DN was not specified");
		}

		// Serialize the xml document.
		String xmlData = SharedXMLUtil.serializeXMLDocument(doc, true, false);
		// send the information back to the browser
		m_JSPDataObject.put("XMLData", xmlData);

		// This method catches nothing, so any failure is handled by the generic error page in
		// execute.
		return;
	} // end handleGetListOfPolicies(TaskContext context, HttpServletRequest httpServletRequest)

	/**
	 * This method will validate whether a particular container exists or not.  It will send a
	 * response to the client whether or not the container exists.
	 *
	 * @param context The TaskContext object that contains all information that a task needs to exist.
	 * @param httpServletRequest The request that is used to communicate with the Browser.
	 */
	private void handleValidateContainer(TaskContext context, HttpServletRequest httpServletRequest)
	{
		// errorDesc is set only when the lookup throws SPIException. Other exceptions propagate to
		// execute.
		String errorDesc = null;
		// create the XML tree that will be returned to the browser
		Document doc = DocumentFactory.newDocument();
		// Create the root element of the document.
		Element root = doc.createElement("results");
		doc.appendChild(root);

		// get the parameters from the request
		String containerDN = httpServletRequest.getParameter("containerDN");

		// Get the namespace from the authentication broker that is from Directory Manager.
		ObjectEntry oe = (ObjectEntry) context.getAuthenticationBroker().getAPIObject(
				"NDSNamespace");
		NDSNamespace nds = (NDSNamespace) oe.getNamespace();

		// check if the container DN exists
		if (SharedUtil.hasString(containerDN) == true)
		{
			try
			{
				// The returned entry is not used; the call matters only for whether it throws.
				SharedDSUtil.getOEFromDN(nds, containerDN);
			}
			// If the SPI exception is thrown then set the error
			catch(SPIException spiException)
			{
				// The following error will be reported to the user.
				errorDesc = m_res.getString("PwdPolicy.ListPolicy.Error.ContainerDoesNotExist");
			}
		}
		else
		{
			// send an error
			root.setAttribute("error", "A container DN was not specified");
		}

		// When no container DN was given, errorDesc stays null, so the root carries both the error
		// attribute and status "success".
		if (SharedUtil.hasString(errorDesc) == true)
		{
			root.setAttribute("status", "failure");
			root.setAttribute("err-desc", errorDesc);
		}
		else
		{
			root.setAttribute("status", "success");
		}

		// Serialize the xml document.
		String xmlData = SharedXMLUtil.serializeXMLDocument(doc, true, false);
		// send the information back to the browser
		m_JSPDataObject.put("XMLData", xmlData);

		return;
	} // end handleValidateContainer(TaskContext context, HttpServletRequest httpServletRequest)

	/**
	 * This is the initial method for displaying this task initially.  This following parameters
	 * that are set here are ones that the jsp will use in order to display some information.
	 * The following is an explaintion of each parameter.
	 *
	 * <ol>
	 * <li>results: This is the information from the containers that the Policies will be retrieved from.</li>
	 * <li>OSTypeFilter: The OS type filter for password policy objects.</li>
	 * </ol>
	 * @param context The TaskContext object that contains all information that a task needs to exist.
	 */
	private void showInitialForm(TaskContext context) throws Exception
	{
		// The default container is listed without a subtree search unless the cached flag says
		// "true".
		boolean searchSubContainers = false;

		// create the XML tree that will be returned to the browser
		Document doc = DocumentFactory.newDocument();
		// Create the root element of the document.
		Element root = doc.createElement("PasswordPolicies");
		doc.appendChild(root);

		// Check whether there has been a container DN cached for this task.
		String containerDN = (String) context.getAuthAttribute("containerDN");
		// Check whether there was no container DN found
		if (SharedUtil.hasString(containerDN) == false)
		{
			// default the container DN to Security
			containerDN = "Password Policies.Security";
			// When no container has been cached yet, the default "Password Policies.Security"
			// container is listed on its own.
			searchSubContainers = false;

			// check to see if the default password policies container has been created, if not then
			// return.
			if (PolicyUtil.initDefaultPoliciesContainer(context, m_res, doc) == false)
				return;
		}
		else
		{
			// get the search sub containers flag
			String tmp = (String) context.getAuthAttribute("search-sub-containers");
			// check whether something was specified
			if (SharedUtil.hasString(tmp) == true)
			{
				// This reads the raw flag that handleGetListOfPolicies cached, compared ignoring
				// case.
				if (tmp.equalsIgnoreCase("true") == true)
					searchSubContainers = true;
			}
		}

		// Get the list of Policies from the container
		PolicyUtil.getListOfPasswordPolicies(context, containerDN, searchSubContainers,
				getSortBy(context.getRequest(), context), getSortOrder(context.getRequest(), context), doc);

		// Get the namespace from the authentication broker that is from Directory Manager.
		ObjectEntry oe = (ObjectEntry) context.getAuthenticationBroker().getAPIObject(
				"NDSNamespace");
		// The namespace is fetched after the list query. A broker failure at this point goes to
		// execute with the list already built but not yet stored.
		NDSNamespace nds = (NDSNamespace) oe.getNamespace();

		// Based on the Namespace and the ObjectEntry determine the OS Type filter.
		String osTypeFilter = SharedUtil.getOSTypeFilter(nds, oe, "nspmPasswordPolicy");

		// pass the filter to the jpage
		m_JSPDataObject.put("OSTypeFilter", osTypeFilter);

		// Indicate that the change container button should be shown.
		root.setAttribute("allow-change-container", "true");

		// Serialize the xml document.
		String xmlData = SharedXMLUtil.serializeXMLDocument(doc, true, false);
		// put the result into the data object for the jsp to get.
		m_JSPDataObject.put("results", xmlData);
	} // end showInitialForm(TaskContext context)
} // end public class PolicyListTask extends Task
