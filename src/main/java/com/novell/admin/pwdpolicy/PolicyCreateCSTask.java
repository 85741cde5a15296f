/*
 * Drives a multi-step web form that creates a challenge set object in the directory, with the
 * request parameter nextState choosing the step. The first step and the redisplay steps build
 * question data through ChallengeMap and copy it into m_JSPDataObject for the same JSP page, along
 * with the chosen container and name. The createCS step validates the name and container, creates
 * an nsimChallengeSet object under that container, stores the submitted questions on it, commits
 * it and marks the task complete. Any exception switches the page to the generic error view.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class PolicyCreateCSTask extends Task {

  /**
   * Loaded lazily on the first execute call with that call's locale, then reused by later calls on
   * the same instance.
   */
  ResourceBundle m_res = null;
  /**
   * Encoding handed to every ChallengeMap this task builds.
   */
  String charset = "UTF-8";

  public boolean execute(TaskContext taskCtx, Properties params) {
    HttpServletRequest req = taskCtx.getHttpServletRequest();
    if (req == null) {
        return false;
    }

    // Add anything we want to pass to PolicyCreateCSTask.jsp
    // to the m_JSPDataObject
    try {
      if (m_res == null) {
        m_res = ResourceBundle.getBundle("PolicyResources", taskCtx.getLocale());
      }
      // Rebuilt on every request, so nothing from an earlier step carries over unless it is read
      // again from the request.
      m_JSPDataObject = new Properties();
      m_JSPDataObject.put("taskId", getGadgetInstanceID());

      String nextState = null;
      if (req != null) {
		nextState = req.getParameter("nextState");
      }

      // A missing nextState is treated as the first visit, which shows the default question data.
      if ((nextState == null) || (nextState.equals("initialState"))) {
        setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");

        ChallengeMap map = new ChallengeMap(charset);
        HashMap dispData = (HashMap)map.getDefaultData(m_res);
        map.show(m_JSPDataObject, dispData);

        // get OSType filter for question for container.
        ObjectEntry param = (ObjectEntry)taskCtx.getAuthenticationBroker().getAPIObject("NDSNamespace");
        NDSNamespace ns = (NDSNamespace)(param.getNamespace());
		String osTypeFilter = SharedUtil.getOSTypeFilter(ns, param, "nsimChallengeSet");
        m_JSPDataObject.put("OSTypeFilter", osTypeFilter);

		// Set predefined default container
		m_JSPDataObject.put("CreateInContainerDN", PolicyUtil.getParameter(req, "CreateInContainerDN"));

        return true; // Display the page
      }

      else if (nextState.equals("show")) {

        boolean dup = false;
        boolean validation = true;
        // A duplicate question sets the error keys and turns validation off, so getDisplayData is
        // called with false and the page shows the duplicate-question message.
        if (PolicyUtil.checkForDuplicateQuestion(req)) {
            dup = true;
            validation = false;
            m_JSPDataObject.put("Error.Status", "Error");
            m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.DupQuestion");
        }

        ChallengeMap map = new ChallengeMap(charset);
        HashMap dispData = (HashMap)map.getDisplayData(req, validation);
		String csName = PolicyUtil.getParameter(req, "new_CS_Name");
		m_JSPDataObject.put("new_CS_Name", csName);

		// Set predefined default container
		m_JSPDataObject.put("CreateInContainerDN", PolicyUtil.getParameter(req, "CreateInContainerDN"));

        setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");
		if (dup == true) {
		    dispData = (HashMap)map.getDisplayData(req, validation);
            map.show(m_JSPDataObject, dispData);
		}
		else {
            map.show(m_JSPDataObject, dispData);
		}
        return true; // Display the page
      }
      else if (nextState.equals("createCS")) {

		boolean createError = false;

		// Check the name field
		String  csName = PolicyUtil.getParameter(req, "new_CS_Name");
		String containerDN = PolicyUtil.getParameter(req, "CreateInContainerDN");
		
		// The checks run in order and each failure overwrites ErrorMsgId, so only the last one
		// shows: a taken name with bad characters reports the character error, and a missing
		// container overrides both.
		if (!csName.equals("")) {
			if (!PolicyUtil.isObjectNameValid(taskCtx, csName, containerDN)) {
		        createError = true;
            	m_JSPDataObject.put("Error.Status", "Error");
            	m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.Error.NameExists");
			}
			if (!PolicyUtil.isValidCharacters(csName)) {
		        createError = true;
            	m_JSPDataObject.put("Error.Status", "Error");
            	m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.Error.inValidCharacters");
			}
		}
		else {
            createError = true;
            m_JSPDataObject.put("Error.Status", "Error");
            m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.NoName");
		}

		// check the container name
		if (!SharedUtil.hasString(containerDN)){
            createError = true;
            m_JSPDataObject.put("Error.Status", "Error");
            m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.NoContainer");
		}
        
		ChallengeMap map = new ChallengeMap(charset);
        // Real data is read before the error check but is only used when the object is created.
        HashMap realData = (HashMap)map.getRealData(req, true);
        if (createError) {
			setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");
            HashMap dispData = (HashMap)map.getDisplayData(req, true);
            map.show(m_JSPDataObject, dispData);
			// Put after map.show so the submitted name and container replace any same-key values
			// that show may have written.
			m_JSPDataObject.put("new_CS_Name", csName);
			m_JSPDataObject.put("CreateInContainerDN", containerDN);
            return true;
        }

        ObjectEntry param = (ObjectEntry)taskCtx.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace)(param.getNamespace());
		ObjectEntry contentObject = ns.getObjectEntry(param, containerDN);

        // The object is created as an nsimChallengeSet named by CN under the entry resolved from
        // containerDN; the questions are stored on it, and only then is it committed by update.
        NSObject obj = PolicyUtil.createObject(contentObject, csName, "nsimChallengeSet", "CN", ns, m_res);
        map.store(obj, realData);

        PolicyUtil.update(obj);

        // Marks the task finished; no stylesheet is set on this path.
        taskCompleteFlag = true;

        return true;
      }
	  else if (nextState.equalsIgnoreCase("apply")) {
        boolean validation = true;

        setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");

        if (PolicyUtil.checkForDuplicateQuestion(req)) {
            validation = false;
            m_JSPDataObject.put("Error.Status", "Error");
            m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.DupQuestion");
        }

        ChallengeMap map = new ChallengeMap(charset);
		HashMap dispData = (HashMap)map.getDisplayData(req, validation);

        map.show(m_JSPDataObject, dispData);

        String  csName = PolicyUtil.getParameter(req, "new_CS_Name");
		m_JSPDataObject.put("new_CS_Name", csName);
		return true;

	  }
      else {
        // Unknown steps go to the catch below, which shows the generic error page.
        throw new RuntimeException("Task received invalid nextState:" + nextState);
      }
    }
	catch (Exception e) {
		e.printStackTrace();
        setModuleStylesheet("dev/GenErr.jsp");
        // The error page title comes from the list-policy resource key and its text from the
        // exception message; returning true still displays that page.
        eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), taskCtx);
    	return true;
	}
  }

	public static void shouldRun(HttpServletRequest req, String taskid)
		throws Exception
	{
		// Delegates the run check to PolicyUtil; any exception it throws reaches the caller.
		PolicyUtil.shouldTaskRun(req, taskid);
	}

}
