/*
 * Backs the page that lists challenge sets in a chosen container, plus the requests that page
 * sends back, with the nextState parameter choosing the action. The first view builds a
 * ChallengeSets XML list, from the last container remembered in the task context or from the
 * default policies container, and puts it under results. Later requests each build a small XML
 * document and put it under XMLData. Container, sub-container search and sort choices are written
 * to the task context so the next request can reuse them. Deleting first checks one level under
 * the default policies container for password policies that still name the challenge set, and
 * refuses if any is found.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.SharedDSUtil;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.admin.sharedcontentv1.SharedXMLUtil;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.xml.dom.DocumentFactory;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PolicyListCSTask extends Task
{
    /**
     * Loaded lazily with the locale of the first execute call; the catch in execute also uses it
     * for the error title.
     */
    ResourceBundle m_res = null;

	String charset = "UTF-8";

    public boolean execute(TaskContext taskCtx, Properties params) {
        HttpServletRequest req = taskCtx.getRequest();
        if (req == null) {
            return false;
        }

        try {
            if (m_res == null) {
                m_res = ResourceBundle.getBundle("PolicyResources", taskCtx.getLocale());
            }

            m_JSPDataObject = new Properties();
            m_JSPDataObject.put("taskId", getGadgetInstanceID());

            String nextState = null;
            if (req != null) {
                nextState = req.getParameter("nextState");
            }

            // These four states all render the list page from the stored container and sort
            // choices; the other handled states return XML only.
            if ((nextState == null) || nextState.equals("initialState") || nextState.equals("ok") || nextState.equals("createCS")) {
                  setModuleStylesheet("pwdpolicy/PolicyListCSTask.jsp");
                  showInitialForm(taskCtx);
                  return true;
            }
            else if (nextState.equalsIgnoreCase("doDeleteCS")) {
                  doDeleteChallengeSet(taskCtx, req);
                  return true;
            }
            else if (nextState.equalsIgnoreCase("GetListOfChallengeSets")) {
                  handleGetListOfChallengeSets(taskCtx, req);
                  return true;
            }
            else if (nextState.equalsIgnoreCase("ValidateContainer")) {
                  handleValidateContainer(taskCtx, req);
                  return true;
            }
            else {
                // Caught below: the error page is shown and execute returns false, whereas the
                // handled states return true.
                throw new RuntimeException("Task received invalid nextState:" + nextState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setModuleStylesheet("dev/GenErr.jsp");
            eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), taskCtx);
        }
        return false;
    }

    /**
     * Stored with setAttribute under CS-sortBy; getSortBy's fallback reads that name through
     * getAuthAttribute.
     */
    private void cacheSortBy(TaskContext taskCtx, String sortBy)
    {
      taskCtx.setAttribute("CS-sortBy", sortBy);
    }


    private void cacheSortOrder(TaskContext taskCtx, String sortOrder)
    {
      taskCtx.setAttribute("CS-sortOrder", sortOrder);
    }

    /**
     * Deletes one challenge set named by the ChallengeSetDN parameter and reports the outcome as a
     * results element whose status is success, or failure with an err-desc.
     */
    private void doDeleteChallengeSet(TaskContext taskCtx, HttpServletRequest req)
      throws Exception
    {
      String errMsg = null;

      // construct output xml document
      Document xmlDoc = DocumentFactory.newDocument();
      Element results = xmlDoc.createElement("results");
      xmlDoc.appendChild(results);

      String challengeSetDN = req.getParameter("ChallengeSetDN");

      ObjectEntry progRootOE = (ObjectEntry) taskCtx.getAuthenticationBroker().getAPIObject("NDSNamespace");
      NDSNamespace namespace = (NDSNamespace)progRootOE.getNamespace();
      try  {

        // removeObj refuses a set that a policy in the default container still uses
        HashMap csList = new HashMap();
        // removeObj reads DNs from the map values, so the single DN serves as both key and value.
        csList.put(challengeSetDN, challengeSetDN);
        removeObj(taskCtx, csList);
      }
      catch (Exception e) {
        // Uses toString when the localized message is missing or empty, which at least names the
        // exception class.
        errMsg = SharedUtil.hasString(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString();
      }
      finally {
        // Inside finally, so the status XML is written on both outcomes.
        if (SharedUtil.hasString(errMsg)) {
          results.setAttribute("status", "failure");
          results.setAttribute("err-desc", errMsg);
        }
        else
          results.setAttribute("status", "success");

        // output xml doc to the browser
        String xmlStr = SharedXMLUtil.serializeXMLDocument(xmlDoc, true, false);

        m_JSPDataObject.put("XMLData", xmlStr);
      }

      return;
    }

	public static void shouldRun(HttpServletRequest req, String taskid)
		throws Exception
	{
		PolicyUtil.shouldTaskRun(req, taskid);
    }


    /**
     * Resolves the sort field from the request parameter first, then the stored CS-sortBy value,
     * then name; for example, no parameter and nothing stored gives name.
     */
    private String getSortBy(HttpServletRequest req, TaskContext taskCtx)
    {
        // get sort order and sort by field
        String sortBy = req.getParameter("CS-sortBy");
        if (SharedUtil.hasString(sortBy) == false){
          sortBy = (String)taskCtx.getAuthAttribute("CS-sortBy");
        }
        if (SharedUtil.hasString(sortBy) == false){
          sortBy = "name";
        }

        return sortBy;
    }

    /**
     * Same fallback chain as getSortBy, ending in ascending.
     */
    private String getSortOrder(HttpServletRequest req, TaskContext taskCtx)
    {
        String sortOrder = req.getParameter("CS-sortOrder");
        if (SharedUtil.hasString(sortOrder) == false){
            sortOrder = (String)taskCtx.getAuthAttribute("CS-sortOrder");
        }
        if (SharedUtil.hasString(sortOrder) == false){
            sortOrder = "ascending";
        }
        return sortOrder;
    }

    /**
     * Answers the page's request for the challenge sets in containerDN with a ChallengeSets XML
     * document put under XMLData.
     */
    private void handleGetListOfChallengeSets(TaskContext taskCtx, HttpServletRequest req)
      throws Exception
    {
        boolean fetchFromSubContainers = false;

        // construct output xml document
        Document xmlDoc = DocumentFactory.newDocument();
        Element challengeSetListE = xmlDoc.createElement("ChallengeSets");
        xmlDoc.appendChild(challengeSetListE);

        String strContainerDN = req.getParameter("containerDN");
		// When a container is given, it is remembered as containerDN-cs so the next initial view
		// opens the same container.
		if (SharedUtil.hasString(strContainerDN)) {
            // save container dn of current selected container
			taskCtx.setAttribute("containerDN-cs", strContainerDN);

            String fetchParam = req.getParameter("search-sub-containers");
            // Sub-container search is on only for true, in any case; the option is remembered only
            // when the parameter is sent, so an absent one leaves the earlier stored value alone.
            if (SharedUtil.hasString(fetchParam)){
                if (fetchParam.equalsIgnoreCase("true"))
                  fetchFromSubContainers = true;

                // save user option of searching sub containers
                taskCtx.setAttribute("search-sub-containers-cs", fetchParam);
            }

            String sortBy    = getSortBy(req, taskCtx);
            String sortOrder = getSortOrder(req, taskCtx);

            ChallengeMap map = new ChallengeMap(charset);
            // Sort choices are cached only after showList returns, so a failing list leaves the
            // previous choices in place.
            map.showList(taskCtx, strContainerDN, fetchFromSubContainers, sortBy, sortOrder, xmlDoc);

            // cache sorting options
            cacheSortBy(taskCtx, sortBy);
            cacheSortOrder(taskCtx, sortOrder);

        }
        else
            challengeSetListE.setAttribute("error", "A container DN was not specified");

        // output xml doc to the browser
        String xmlStr = SharedXMLUtil.serializeXMLDocument(xmlDoc, true, false);

        // Both the filled list and the no-container error end up here as XMLData.
        m_JSPDataObject.put("XMLData", xmlStr);
    }

    /**
     * Checks that containerDN resolves to a directory entry; an SPIException from the lookup
     * becomes the localized does-not-exist message and a failure status.
     */
    private void handleValidateContainer(TaskContext taskCtx, HttpServletRequest req)
    {
        String errMsg = null;

        // construct output xml document
        Document xmlDoc = DocumentFactory.newDocument();
        Element results = xmlDoc.createElement("results");
        xmlDoc.appendChild(results);

        String strContainerDN = req.getParameter("containerDN");

        ObjectEntry progRootOE = (ObjectEntry) taskCtx.getAuthenticationBroker().getAPIObject("NDSNamespace");
        NDSNamespace namespace = (NDSNamespace)progRootOE.getNamespace();
        if (SharedUtil.hasString(strContainerDN)) {
          try  {
            SharedDSUtil.getOEFromDN(namespace, strContainerDN);
          }
          catch (SPIException e) {
            errMsg = m_res.getString("PwdPolicy.ChallengeSetList.Error.ContainerDoesNotExist");
          }
        }
        else
          results.setAttribute("error", "A container DN was not specified");

        // A missing DN sets only the error attribute; errMsg stays null, so status is written as
        // success alongside it.
        if (SharedUtil.hasString(errMsg)) {
          results.setAttribute("status", "failure");
          results.setAttribute("err-desc", errMsg);
        }
        else
          results.setAttribute("status", "success");

        // output xml doc to the browser
        String xmlStr = SharedXMLUtil.serializeXMLDocument(xmlDoc, true, false);

        m_JSPDataObject.put("XMLData", xmlStr);
    }

    /**
     * Iterates the map keys and deletes the entry whose DN is each key's value. Before each delete
     * it searches one level under Password Policies.Security for nspmPasswordPolicy objects,
     * subclasses included, whose nsimChallengeSetDN equals that DN; the first match aborts with a
     * message naming that policy. Sets deleted before the abort stay deleted.
     */
    private void removeObj(TaskContext taskCtx, HashMap csListOids)
      throws NamespaceException
      , SPIException
      , SnapinVetoException
      , ComponentCreationException
      , Exception
    {
      for (Iterator iter = csListOids.keySet().iterator(); iter.hasNext(); ) {
        // --------------------------------------------------------
        // Make sure the challenge set is not assigned to a policy
        // --------------------------------------------------------
        String policyContainerDN = "Password Policies.Security";
        String csDN = (String)csListOids.get( (String)iter.next() );
        ObjectEntry param = (ObjectEntry) taskCtx.getAuthenticationBroker().getAPIObject("NDSNamespace");
          NDSNamespace ns = (NDSNamespace)(param.getNamespace());

          NDSFilterResultModifier modifier = new NDSFilterResultModifier( "AdvancedSearchModifier", 0, null, false);
          modifier.setSortByKey(0);
          modifier.setSubContainerSearch(false);

          modifier.setIncludeSubClasses(true);
          FilterResultModifier.FilterItemGroup group = new FilterResultModifier.FilterItemGroup();
          // One group with a single equality item, so the filter matches only policies whose
          // nsimChallengeSetDN is csDN.
          group.addFilterItem("nsimChallengeSetDN", "=", csDN, "&" );
          FilterResultModifier.Filter filter = new FilterResultModifier.Filter("nspmPasswordPolicy");
          filter.addFilterItemGroupPair(group, "|");
          modifier.addFilter(filter);

          ObjectEntryEnumeration children = ns.getChildren(ns.getObjectEntry(param, policyContainerDN), modifier);
          ObjectEntry oe = null;

          if ((oe = children.next()) != null) {
		  	String displayName = oe.getName();
			Object [] msgArgs = new Object[] {displayName};
			String msg = MessageFormat.format(m_res.getString("PwdPolicy.ChallengeSet.AssignedError"), msgArgs );
			throw new Exception (msg);
          }
          else {
	          ns.delete(ns.getObjectEntry(param, csDN));
              // Written into the shared page data once per deleted set.
              m_JSPDataObject.put("Success", "ChallengeSet was successfully removed.");
          }
      }
    }

    /**
     * Builds the ChallengeSets list for the first view and puts it under results, along with
     * OSTypeFilter.
     */
    private void showInitialForm(TaskContext taskCtx)
      throws Exception
    {
      boolean fetchFromSubContainers = false;

      // construct output xml document
      Document xmlDoc = DocumentFactory.newDocument();
      Element challengeSetListE = xmlDoc.createElement("ChallengeSets");
      xmlDoc.appendChild(challengeSetListE);

      String containerDN = (String)taskCtx.getAttribute("containerDN-cs");
      // With no remembered container, it falls back to the default policies container without
      // sub-container search and lets PolicyUtil prepare that container first; if that returns
      // false, the method stops before putting results or OSTypeFilter.
      if (!SharedUtil.hasString(containerDN)) {
        containerDN = "Password Policies.Security";
		fetchFromSubContainers = false;

        if (PolicyUtil.initDefaultPoliciesContainer(taskCtx, m_res, xmlDoc) == false){
          return;
        }
      }
      else {
        // Sub-container search is restored from the stored option only when a container was
        // remembered.
        String fetchParam = (String)taskCtx.getAuthAttribute("search-sub-containers-cs");
        if (SharedUtil.hasString(fetchParam) && fetchParam.equalsIgnoreCase("true")){
          fetchFromSubContainers = true;
        }
      }

      // get the namespace root object entry
      ObjectEntry progRootOE = (ObjectEntry) taskCtx.getAuthenticationBroker().getAPIObject("NDSNamespace");
      NDSNamespace namespace = (NDSNamespace)progRootOE.getNamespace();

      ChallengeMap map = new ChallengeMap(charset);
      // Sort choices come from the current request or the stored values, but unlike the list
      // request they are not cached here.
      map.showList(taskCtx, containerDN, fetchFromSubContainers, getSortBy(taskCtx.getRequest(), taskCtx),
                   getSortOrder(taskCtx.getRequest(), taskCtx), xmlDoc);

	  String osTypeFilter = SharedUtil.getOSTypeFilter(namespace, progRootOE, "nsimChallengeSet");
	  m_JSPDataObject.put("OSTypeFilter", osTypeFilter);
      // Set after showList so the flag sits on the root element of the serialized list.
      challengeSetListE.setAttribute("allow-change-container", "true");

      // out to page
      String xmlStr = SharedXMLUtil.serializeXMLDocument(xmlDoc, true, false);

      // cache out xml
      m_JSPDataObject.put("results", xmlStr);
    }

}
