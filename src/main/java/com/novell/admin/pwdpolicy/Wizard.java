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

/**
 * Task behind the multi-panel password policy wizard. Each request names the panel just submitted
 * and the button pushed. The matching handler saves that panel's fields into the session cache,
 * republishes the cached state for the next page, and returns that page's merge target.
 */
public class Wizard extends Task
{
	 public static final boolean WIZ_DUMPALL = false;

	public boolean execute(TaskContext context, Properties taskData)
	{
	  String next = null;
      String sView = "merge";

      WizPanelInfo data;
      try {

          // If the panel info cannot be built, there is no object to carry an error, so the
          // cause goes on the request and the request fails.
          data = WizPanelInfo.buildPanelInfo(this, context, taskData);
          // Rebuilt on every request so display values set for one page never reach the next.
          m_JSPDataObject = new Properties();

      } catch(Throwable e) {
          eMFrameUtils.setErrorMessage(e, context);
          return false;
      }

      // Handlers below set their own errors, so any earlier error must be gone before they run.
      data.clearError(); // no pre-existing errors

      try {

        String sPanelID = null;
        int panelID = 0;

        String sButtonID = data.m_httpRequest.getParameter("Wiz_Hidden_PB_Navigation");
        boolean buttonPushed = WizUtil.hasString(sButtonID);

        sPanelID = data.m_httpRequest.getParameter("Wiz_Hidden_PanelID");
        boolean havePanelID = WizUtil.hasString(sPanelID);
        panelID = WizConstants.panelNameToID(sPanelID);

        // The banner and navigation panels end the request here, reporting success without writing a page.
        if ((WizConstants.WIZ_ID_BANNER == panelID) || (WizConstants.WIZ_ID_NAVIGATION == panelID)){
            return true;
        }

        // Back handlers still cache the current panel's input, so values typed before going back
        // are shown again when the user returns.
        if (buttonPushed && sButtonID.equalsIgnoreCase("WizPB_Back"))
        {
            switch(panelID)
            {
            case WizConstants.WIZ_ID_FINISH:
                next = handlePanel_Finish_Back(data);
                break;

            case WizConstants.WIZ_ID_START:
        		// Back on the start panel and Close both produce "*Dummy*", so isTaskClosing gets the same
        		// target for either.
        		next = "*Dummy*";
                break;

            case WizConstants.WIZ_ID_RULES:
                next = handlePanel_Rules_Back(data);
                break;

            case WizConstants.WIZ_ID_FORGOT:
                next = handlePanel_Forgot_Back(data);
                break;

            case WizConstants.WIZ_ID_CHOOSE_CS:
                next = handlePanel_ChooseCS_Back(data);
                break;

            case WizConstants.WIZ_ID_QUESTIONS_CS:
                next = handlePanel_QuestionsCS_Back(data);
                break;

             case WizConstants.WIZ_ID_ACTION_CS:
                next = handlePanel_ActionCS_Back(data);
                break;

            case WizConstants.WIZ_ID_ASSIGN:
                next = handlePanel_Assign_Back(data);
                break;

            case WizConstants.WIZ_ID_SUMMARY:
                next = handlePanel_Summary_Back(data);
                break;

            case WizConstants.WIZ_ID_CONFIG:
                next = handlePanel_Config_Back(data);
                break;
              }
        }
        else
        if (buttonPushed && sButtonID.equalsIgnoreCase("WizPB_Close"))
        {
	        next = "*Dummy*";
        }
        else {
            switch (panelID)
            {
             case WizConstants.WIZ_ID_START:
                next = handlePanel_Start(data);
                break;

            case WizConstants.WIZ_ID_RULES:
                next = handlePanel_Rules(data);
                break;

            case WizConstants.WIZ_ID_FORGOT:
                next = handlePanel_Forgot(data);
                break;

            case WizConstants.WIZ_ID_CHOOSE_CS:
                next = handlePanel_ChooseCS(data);
                break;

            case WizConstants.WIZ_ID_QUESTIONS_CS:
                next = handlePanel_QuestionsCS(data);
                break;

             case WizConstants.WIZ_ID_ACTION_CS:
                next = handlePanel_ActionCS(data);
                break;

            case WizConstants.WIZ_ID_ASSIGN:
                next = handlePanel_Assign(data);
                break;

            case WizConstants.WIZ_ID_SUMMARY:
                next = handlePanel_Summary(data);
                break;

            case WizConstants.WIZ_ID_CONFIG:
                next = handlePanel_Config(data);
                break;

                // Any ID without a case, including 7, lands here. When a panel ID was sent, next
                // stays null and the merge parameter decides the page. Only a request with no
                // panel ID at all starts the wizard.
                default:
					if (!havePanelID) {
                    	// The first entry reads its merge target from "Wiz.MergeFile" rather than
                    	// "merge".
                    	sView = "Wiz.MergeFile";
                    	next = "pwdpolicy.PolicyNameWiz";
                    	String policyContainerDN = PolicyUtil.getParameter(data.m_httpRequest,"Wiz.policyContainerDN");

                    	if (SharedUtil.hasString(policyContainerDN)) {
		                	data.m_sessionCache.put("Wiz.policyContainerDN",policyContainerDN);
		                	// The chosen container also becomes the default container for a new
		                	// challenge set.
		                	data.m_sessionCache.put("NewCSContainerDN", policyContainerDN);
                    	}

	                    // cache the OS type filter for password policies
						if (!SharedUtil.hasString(PolicyUtil.get(data.m_sessionCache, "OSTypeFilter"))) {
							// The directory lookup runs only when the session has no filter yet.
							// clearCache keeps both filters, so a later run in the same session
							// skips it.
							String osTypeFilter = SharedUtil.getOSTypeFilter(data.m_ndsNS, data.m_treeOE, "nspmPasswordPolicy");
							data.m_sessionCache.put("OSTypeFilter", osTypeFilter);
						}

	                    // cache the OS type filter for challenge sets
						if (!SharedUtil.hasString(PolicyUtil.get(data.m_sessionCache, "CSOSTypeFilter"))) {
							String osTypeFilter = SharedUtil.getOSTypeFilter(data.m_ndsNS, data.m_treeOE, "nsimChallengeSet");
							data.m_sessionCache.put("CSOSTypeFilter", osTypeFilter);
						}

						// getCachedInfo is not called on first entry, so the values the first page
						// needs are published here directly.
						data.m_requestProperties.put("Wiz.policyContainerDN", PolicyUtil.get(data.m_sessionCache, "Wiz.policyContainerDN"));
						data.m_requestProperties.put("OSTypeFilter", PolicyUtil.get(data.m_sessionCache, "OSTypeFilter"));
					}
                    break;
            }
        }

        // Fallback order is handler result, then the request parameter named by sView, then the
        // first panel with an internal error.
        if (null == next) {

        	next = data.m_httpRequest.getParameter(sView);
            if (null == next)
            {
                // fall back to the first panel
                data.setError("Wiz.InternalError.MergeFileMissing");

                next = "pwdpolicy.PolicyNameWiz";
            }
        }

        // The same target string either closes the task or is merged as the next page, never both.
        if (data.isTaskClosing(sView, next, this))
        {
            data.closeTask(this);
        }
        else
        {
	        data.writeServletRequest(sView, next);
    	}
      } catch (Exception e) {
          // Once data exists, any failure is reported through it before returning false.
          data.setError("PwdPolicyWiz.GenErr", e.toString());
          return false;
      }

      return true;
    }


    public static void shouldRun(HttpServletRequest req, String applicationMatch )
         throws Exception
    {
         PolicyUtil.shouldTaskRun(req, applicationMatch);
	}


	/**
	 * Save the "Create new policy" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Start(WizPanelInfo data)
         throws Exception
	{
		// The panel is cached before validation, so rejected input is still shown when the user is
		// sent back to this page.
		cacheStartPage(data);
		getCachedInfo(data);

	 	String sPolicyName;
	 	String sPolicyDesc;
	 	String sUserMessage;
	 	String sDefaultCreate;
	 	String policyContainerDN;

	 	sPolicyName = PolicyUtil.getParameter(data.m_httpRequest, "Input_name");
	 	sPolicyDesc = PolicyUtil.getParameter(data.m_httpRequest, "Input_Desc");
	 	sUserMessage = PolicyUtil.getParameter(data.m_httpRequest, "Input_Message");
	 	sDefaultCreate = PolicyUtil.getParameter(data.m_httpRequest, "Default_Create");
	 	policyContainerDN = PolicyUtil.getParameter(data.m_httpRequest, "Wiz.policyContainerDN");

	 	try {
			// policy name cannot be NULL, empty and same as existing objects
            if(sPolicyName == null || sPolicyName.equals("")){
                data.setError("PwdPolicy.Error.NoName");
			    return "pwdpolicy.PolicyNameWiz";
			}

			if (!PolicyUtil.isObjectNameValid(data.m_taskContext, sPolicyName, policyContainerDN)) {
                data.setError("PwdPolicy.Error.NameExists");
                return "pwdpolicy.PolicyNameWiz";
            }

    	    // valid characters check
	 	    if (!PolicyUtil.isValidCharacters(sPolicyName)) {
                data.setError("PwdPolicy.Error.inValidCharacters");
				return "pwdpolicy.PolicyNameWiz";
    	    }

    	    // test for description length
     		if (!PolicyUtil.isValidLength(sPolicyDesc)) {
                data.setError("PwdPolicy.Error.DescToLong");
				return "pwdpolicy.PolicyNameWiz";
    	    }

    	    // test for UserMessage length
     		if (!PolicyUtil.isValidLength(sUserMessage)) {
                data.setError("PwdPolicy.Error.MessageToLong");
				return "pwdpolicy.PolicyNameWiz";
    	    }

	 	    // Any value other than "true" takes the step-by-step path through the configuration
	 	    // panel.
	 	    if (!sDefaultCreate.equals("true"))
			{
				// check for simple password warning.
				if (PolicyUtil.checkForSimplePasswordModule(data.m_taskContext) == true) {
					// The warning flag is the inverse of the check: "false" when the simple
					// password module check returns true.
					m_JSPDataObject.put("SimplePwdWarning", "false");
		            return "pwdpolicy.PolicyConfigWiz";
				} else {
					m_JSPDataObject.put("SimplePwdWarning", "true");
		            return "pwdpolicy.PolicyConfigWiz";
				}

		    } else	{
    		    // Using default values in create
	 		    ProfileMap  profileMap		= new ProfileMap(data.m_taskContext);
	 		    RulesMap    rulesMap		= new RulesMap(data.m_taskContext);
	 		    ForgotMap   forgotMap		= new ForgotMap();
	 		    ConfigMap   configMap		= new ConfigMap(data.m_taskContext);

		    try{
			    // The default path fills every later panel's session state with defaults and jumps
			    // straight to the summary. The summary's Back then returns to this page.
			    data.m_sessionCache.put("RulesMap", rulesMap.getDefaultData());
			    data.m_sessionCache.put("ForgottenMap", forgotMap.getDefaultData());
			    data.m_sessionCache.put("ConfigMap", configMap.getDefaultData());
				data.m_sessionCache.put("AssignMap", new HashMap());
			    profileMap.show(m_JSPDataObject, data.m_sessionCache);
			}
			catch(Exception e) {
			    data.setError("PwdPolicyWiz.GenErr", e.getMessage());
        	    return "pwdpolicy.PolicyNameWiz";
            }

			return "pwdpolicy.PolicySummaryWiz";
		}

		} catch (Exception e) {
		 	data.setError("PwdPolicyWiz.GenErr", e.getMessage());
     		return "pwdpolicy.PolicyNameWiz";
		}
	}


	/**
	 * Save the "Policy Configuration" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Config(WizPanelInfo data)
         throws Exception
	{
		cacheConfigPage(data);
		getCachedInfo(data);

 		String sEnable_UP;
 		String sEnable_Policy;

 		sEnable_UP = PolicyUtil.getParameter(data.m_httpRequest, "enable_UP");
 		sEnable_Policy = PolicyUtil.getParameter(data.m_httpRequest, "enable_Policy");

 		// If either flag is "false", the rules panel is skipped and its cache reset to defaults.
 		// handlePanel_Forgot_Back repeats this test on the cached flags so Back skips it too.
 		if (sEnable_UP.equals("false") || sEnable_Policy.equals("false"))
		{
			RulesMap rulesMap	= new RulesMap (data.m_taskContext);
			data.m_sessionCache.put("RulesMap", rulesMap.getDefaultData());
			return "pwdpolicy.PolicyForgottenWiz";
		}
		else
		{
			return "pwdpolicy.PolicyRulesWiz";
		}
	}


	/**
	 * Save the "Rules" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Rules(WizPanelInfo data)
         throws Exception
	{
		cacheRulesPage(data);
		getCachedInfo(data);
		return "pwdpolicy.PolicyForgottenWiz";
	}


	/**
	 * Save the "Forgot Password" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Forgot(WizPanelInfo data)
         throws Exception
	{
		cacheForgotPage(data);
		getCachedInfo(data);

 		// When forgotten-password handling is off, the challenge-set panels are skipped and the
 		// forgotten map goes back to defaults. handlePanel_Assign_Back mirrors this on the cached
 		// flag.
 		if (PolicyUtil.getParameter(data.m_httpRequest, "Forgotten").equals("true") )
			return "pwdpolicy.PolicyChooseCSWiz";
		else
		{
			data.m_sessionCache.remove("ForgottenMap");
			ForgotMap forgotMap = new ForgotMap();
			data.m_sessionCache.put("ForgottenMap", forgotMap.getDefaultData());
			return "pwdpolicy.PolicyAssignWiz";
		}
	}


	/**
	 * Save the "Choose Challenge Set" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_ChooseCS(WizPanelInfo data)
         throws Exception
	{
	 	String sNewCSName;
	 	String sCSContainerDN;

		cacheChooseCSPage(data);
		getCachedInfo(data);

		sNewCSName = PolicyUtil.getParameter(data.m_httpRequest, "new_CS_Name" );

		// A non-empty new name means a challenge set will be created on the questions panel. An
		// empty one means an existing set was picked.
		if (!sNewCSName.equals(""))
		{
			// We are going to create a challenge set

		    sCSContainerDN = PolicyUtil.getParameter(data.m_httpRequest, "NewCSContainerDN");

		    if (!SharedUtil.hasString(sCSContainerDN)) {
				// This default container is also used in handlePanel_QuestionsCS and for the
				// policy in handlePanel_Summary.
				sCSContainerDN = "Password Policies.Security";
			}

			// valid characters check
			if (!PolicyUtil.isValidCharacters(sNewCSName)) {
			    data.setError("PwdPolicy.ChallengeSet.Err.invalidCharacters");
			    return "pwdpolicy.PolicyChooseCSWiz";
		    }

   			if (!PolicyUtil.isObjectNameValid(data.m_taskContext, sNewCSName, sCSContainerDN)) {
			    data.setError("PwdPolicy.Error.NameExists");
			    return "pwdpolicy.PolicyChooseCSWiz";
			}

			// The policy itself is created only on the summary panel, so a clash with its pending
			// name can only be found through the session value.
			String policyName = PolicyUtil.get(data.m_sessionCache, "Input_name");
			if (sNewCSName.equals(policyName)) {
			    data.setError("PwdPolicy.Error.NameExists");
			    return "pwdpolicy.PolicyChooseCSWiz";
			}

			return "pwdpolicy.PolicyQuestionsCSWiz";
		}
		else
		{
			// Viewing a set's details shows an info page instead of advancing.
			if (PolicyUtil.getParameter(data.m_httpRequest, "showChallengeSetInfo").equals("true"))
			{
				String sCSDN;
				// show the details of the selected challenge set
				sCSDN = PolicyUtil.getParameter(data.m_httpRequest, "challengeset_opt");
				ChallengeMap challengeMap = new ChallengeMap();
				NSObject object = challengeMap.getNSObject(data.m_taskContext, sCSDN);
				challengeMap.show(data.m_taskContext, m_JSPDataObject, object);
			    return "pwdpolicy.PolicyChallengeSetInfo";
			}

			return "pwdpolicy.PolicyActionCSWiz";
		}
	}


	/**
	 * Save the "Create Questions" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_QuestionsCS(WizPanelInfo data)
         throws Exception
	{
		// Duplicates are detected before caching, so the cached maps are built with questionValid
		// false.
		int duplicateFlag = 0;
		boolean questionValid = true;

		// check if we have any dups
		if (PolicyUtil.checkForDuplicateQuestion(data.m_httpRequest)) {
			duplicateFlag = 1;
			questionValid = false;
			data.setError("PwdPolicy.ChallengeSet.Err.DupQuestion");
	    }

		cacheQuestionsCSPage(data, questionValid);
		getCachedInfo(data);

 		// A non-empty NewQDefType keeps the user on the questions page, as does a duplicate
 		// question.
 		if (!PolicyUtil.getParameter(data.m_httpRequest, "NewQDefType").equals(""))
 		{
			return "pwdpolicy.PolicyQuestionsCSWiz";
		}
		else if (duplicateFlag != 0) {
		    // if we have any dup we should persist on the page
		    return "pwdpolicy.PolicyQuestionsCSWiz";
		}
		else
		{
			// at this point we can create the new challenge set
			ChallengeMap challengeMap = new ChallengeMap();
			HashMap realData;

			// Uses the questions cached above when present, or the default questions for the
			// user's locale.
			if (data.m_sessionCache.get("RealChallengeMap") != null) {
				realData = (HashMap)data.m_sessionCache.get("RealChallengeMap");
			}
			else {
				ResourceBundle rb = ResourceBundle.getBundle("PolicyResources", data.m_taskContext.getLocale());
				realData = (HashMap)challengeMap.getDefaultData(rb);
			}

			String sNewCSName = PolicyUtil.get(data.m_sessionCache, "new_CS_Name");

			if (!sNewCSName.equals("")) {

				ResourceBundle rb = ResourceBundle.getBundle("PolicyResources", data.m_taskContext.getLocale());

				ObjectEntry authObjEntry = (ObjectEntry)data.m_authBroker.getAPIObject("NDSNamespace");
				NDSNamespace ndsNS = (NDSNamespace)authObjEntry.getNamespace();
	   			String sCSContainerDN = PolicyUtil.get(data.m_sessionCache, "NewCSContainerDN");

				if (!SharedUtil.hasString(sCSContainerDN)) {
					sCSContainerDN = "Password Policies.Security";
				}


				ObjectEntry csEntry = ndsNS.getObjectEntry(authObjEntry, sCSContainerDN);

				// create the challenge set object with naming attribute "CN"
				NSObject csObject = PolicyUtil.createObject(csEntry, sNewCSName, "nsimChallengeSet", "CN", ndsNS, rb);
				// The object is filled from realData and written before its unrooted name is read
				// back.
				challengeMap.store(csObject, realData );

				PolicyUtil.update(csObject);
   				String sCSDN = ndsNS.getUnrootedName(csObject.getObjectEntry());
				// Storing the new DN as ChallengeSetDN and dropping new_CS_Name means the choose
				// page shows the created set as selected. Back from the action panel then goes to
				// the choose page, not the questions page.
				data.m_sessionCache.put("ChallengeSetDN", sCSDN);
				data.m_sessionCache.remove("new_CS_Name");

				// Run again so the request properties carry the new DN and the cleared name.
				getCachedInfo(data);
			}
			// After creation the user returns to the choose page to confirm the selection.
			return "pwdpolicy.PolicyChooseCSWiz";
		}
	}


	/**
	 * Save the "Alert Action" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_ActionCS(WizPanelInfo data)
         throws Exception
	{
		cacheActionCSPage(data);
		getCachedInfo(data);
		return "pwdpolicy.PolicyAssignWiz";
	}


	/**
	 * Save the "Assignments" information, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Assign(WizPanelInfo data)
	{
		try {
			cacheAssignPage(data);

			String[] assignments = (String[])data.m_sessionCache.get("Policy_Assign");

			// First verify that all the assignment items are valid and exist
			StringBuffer invalidObjects = PolicyUtil.isObjectsValid(data.m_taskContext, assignments);

			if (invalidObjects != null && invalidObjects.length() > 0) {
			    data.setError("PwdPolicy.Assign.InvalidObjects", invalidObjects.toString());
		        return "pwdpolicy.PolicyAssignWiz";
		    }

    		// Verify that the assigned items that were passed to us do not conflict
    		StringBuffer errObj = PolicyUtil.isAssignPageValid(data.m_taskContext, assignments);
    		if (errObj != null && errObj.length() > 0) {
   			   data.setError("PwdPolicy.Assign.AssignError", errObj.toString());
		       return "pwdpolicy.PolicyAssignWiz";
	        }

			ProfileMap profileMap = new ProfileMap(data.m_taskContext);
			profileMap.show(m_JSPDataObject, data.m_sessionCache);

		} catch(Exception e) {
            data.setError("PwdPolicyWiz.GenErr", e.toString());
            return "pwdpolicy.PolicyAssignWiz";
        }

		return "pwdpolicy.PolicySummaryWiz";

	}


	/**
	 * Perform the "Finish" command, then return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Summary(WizPanelInfo data)
	{

		String sPolicyName;
	 	String sPolicyDesc;
	 	String sUserMessage;
	 	String sDefaultCreate;

    	sPolicyName		= PolicyUtil.get(data.m_sessionCache, "Input_name");
    	sPolicyDesc		= PolicyUtil.get(data.m_sessionCache, "Input_Desc");
    	sUserMessage	= PolicyUtil.get(data.m_sessionCache, "Input_Message");
    	sDefaultCreate	= PolicyUtil.get(data.m_sessionCache, "Default_Create");

    	// Built from session values only, since the summary page posts none of the wizard fields.
    	CreatePolicy create = new CreatePolicy(sPolicyName, sPolicyDesc, sUserMessage, sDefaultCreate, data);

		try {
			String policyContainerDN = PolicyUtil.get(data.m_sessionCache, "Wiz.policyContainerDN");
			if (!SharedUtil.hasString(policyContainerDN)) {
		        policyContainerDN = "Password Policies.Security";
			}

        	create.execute(policyContainerDN);
        	// The cache is cleared only after a successful create. After a failure the session
        	// still holds the wizard's input.
        	clearCache(data);
		} catch(Exception e) {
            data.setError("PwdPolicyWiz.GenErr", e.toString());
        }
		// The finish page is returned whether creation succeeded or failed. A failure shows up
		// only as the error set above.
		return "pwdpolicy.WizFinish";
	}

	/*   BACK BUTTONS   */

	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Config_Back(WizPanelInfo data)
         throws Exception
	{

		cacheConfigPage(data);
		getCachedInfo(data);

		return "pwdpolicy.PolicyNameWiz";
	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Rules_Back(WizPanelInfo data)
         throws Exception
	{

		cacheRulesPage(data);
		getCachedInfo(data);

		// check for simple password warning.
		if (PolicyUtil.checkForSimplePasswordModule(data.m_taskContext) == true) {
			m_JSPDataObject.put("SimplePwdWarning", "false");

		} else {
			m_JSPDataObject.put("SimplePwdWarning", "true");
		}

		return "pwdpolicy.PolicyConfigWiz";
	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Forgot_Back(WizPanelInfo data)
         throws Exception
	{
		cacheForgotPage(data);
		getCachedInfo(data);


		String sEnable_UP;
		String sEnable_Policy;

		sEnable_UP = PolicyUtil.get(data.m_sessionCache, "enable_UP");
		sEnable_Policy = PolicyUtil.get(data.m_sessionCache, "enable_Policy");

		if (sEnable_UP.equals("false") || sEnable_Policy.equals("false"))
		{
			// Matches the forward skip in handlePanel_Config: with either flag "false" the rules
			// panel was never shown.
			return "pwdpolicy.PolicyConfigWiz";

		}
		else
		{

			return "pwdpolicy.PolicyRulesWiz";
		}

	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_ChooseCS_Back(WizPanelInfo data)
         throws Exception
	{
		cacheChooseCSPage(data);
		getCachedInfo(data);

		return "pwdpolicy.PolicyForgottenWiz";
	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_QuestionsCS_Back(WizPanelInfo data)
         throws Exception
	{
		// Passes true because no duplicate check runs when going back.
		cacheQuestionsCSPage(data, true);
		getCachedInfo(data);

		if (!PolicyUtil.getParameter(data.m_httpRequest, "NewQDefType").equals("")) {
			return "pwdpolicy.PolicyQuestionsCSWiz";
		} else {
			return "pwdpolicy.PolicyChooseCSWiz";
		}
	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_ActionCS_Back(WizPanelInfo data)
         throws Exception
	{
		cacheActionCSPage(data);
		getCachedInfo(data);

		if (!PolicyUtil.get(data.m_sessionCache, "new_CS_Name").equals(""))
       	{
			return "pwdpolicy.PolicyQuestionsCSWiz";
		}
		else
		{
			return "pwdpolicy.PolicyChooseCSWiz";
		}
	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Assign_Back(WizPanelInfo data)
         throws Exception
	{
		cacheAssignPage(data);
		getCachedInfo(data);

		if (PolicyUtil.get(data.m_sessionCache, "Forgotten").equals("true")) {
			return "pwdpolicy.PolicyActionCSWiz";
        }
		else {
			return "pwdpolicy.PolicyForgottenWiz";
        }

	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Summary_Back(WizPanelInfo data)
         throws Exception
	{

		getCachedInfo(data);

		// The default path jumped from the name page to the summary, so Back must return there,
		// not to assignments.
		if (PolicyUtil.get(data.m_sessionCache, "Default_Create").equals("true"))
			return "pwdpolicy.PolicyNameWiz";
		else
			return "pwdpolicy.PolicyAssignWiz";
	}


	/**
	 * Return the next web page to display.
	 * @param data SSless task specific data
	 * @return HTML merge target
	 */
	private String handlePanel_Finish_Back(WizPanelInfo data)
         throws Exception
	{
		getCachedInfo(data);
		return "pwdpolicy.PolicySummaryWiz";
	}


	/**
	 * Copies the session state every page may need into the request properties and the JSP data
	 * object. Config, rules and challenge data fall back to defaults when never cached.
	 * Assignments are shown only once cached.
	 */
	private void getCachedInfo(WizPanelInfo data)
         throws Exception
	{
		data.m_requestProperties.put("Input_name", PolicyUtil.get(data.m_sessionCache, "Input_name"));
		data.m_requestProperties.put("Input_Desc", PolicyUtil.get(data.m_sessionCache, "Input_Desc"));
		data.m_requestProperties.put("Input_Message", PolicyUtil.get(data.m_sessionCache, "Input_Message"));
		data.m_requestProperties.put("Default_Create", PolicyUtil.get(data.m_sessionCache, "Default_Create"));

		data.m_requestProperties.put("Wiz.policyContainerDN", PolicyUtil.get(data.m_sessionCache, "Wiz.policyContainerDN"));
		data.m_requestProperties.put("NewCSContainerDN", PolicyUtil.get(data.m_sessionCache, "NewCSContainerDN"));

		data.m_requestProperties.put("OSTypeFilter", PolicyUtil.get(data.m_sessionCache, "OSTypeFilter"));
		data.m_requestProperties.put("CSOSTypeFilter", PolicyUtil.get(data.m_sessionCache, "CSOSTypeFilter"));

		// Show the cached or default ConfigMap
		if (data.m_sessionCache.get("ConfigMap") != null) {
			HashMap configMap = (HashMap)data.m_sessionCache.get("ConfigMap");
			ConfigMap config = new ConfigMap(data.m_taskContext);
			config.show(m_JSPDataObject, data.m_httpRequest, configMap);
		}
		else
		{
			ConfigMap config = new ConfigMap(data.m_taskContext);
			HashMap defaultConfig = (HashMap)config.getDefaultData();
			config. show(m_JSPDataObject, data.m_httpRequest, defaultConfig);
		}

		// Show the cached or default RulesMap

		if (data.m_sessionCache.get("RulesMap") != null)
		{
			HashMap rulesMap = (HashMap)data.m_sessionCache.get("RulesMap");

			RulesMap rules = new RulesMap(data.m_taskContext);
			rules.show(m_JSPDataObject, rulesMap);
		}
		else
		{
			RulesMap rules = new RulesMap(data.m_taskContext);
			HashMap defaultRules = (HashMap)rules.getDefaultData();
			rules. show(m_JSPDataObject, defaultRules);
		}

		data.m_requestProperties.put("Forgotten", PolicyUtil.get(data.m_sessionCache, "Forgotten"));
		data.m_requestProperties.put("ChallengeSetDN", PolicyUtil.get(data.m_sessionCache, "ChallengeSetDN"));
		data.m_requestProperties.put("RequireCS", PolicyUtil.get(data.m_sessionCache, "RequireCS"));
		data.m_requestProperties.put("new_CS_Name", PolicyUtil.get(data.m_sessionCache, "new_CS_Name"));

		// Show the cached or default ChallengeMap

		if (data.m_sessionCache.get("ChallengeMap") !=  null)
		{
			HashMap challengeMap = (HashMap)data.m_sessionCache.get("ChallengeMap");
			ChallengeMap challenge = new ChallengeMap();
			challenge.show(m_JSPDataObject,challengeMap);
		}
		else
		{
			// Default questions are localized with the task's locale.
			ResourceBundle rb = ResourceBundle.getBundle("PolicyResources", data.m_taskContext.getLocale());
			ChallengeMap challenge = new ChallengeMap();
			HashMap defaultChallenge = (HashMap)challenge.getDefaultData(rb);
			challenge.show(m_JSPDataObject,defaultChallenge);
		}

		data.m_requestProperties.put("forgot", PolicyUtil.get(data.m_sessionCache, "forgot"));

		// Show the cached assignments
		if (data.m_sessionCache.get("Policy_Assign") != null) {
			String[] assignments = (String[])data.m_sessionCache.get("Policy_Assign");
			Assignments assignObj = new Assignments(data.m_taskContext);
			assignObj.show(m_JSPDataObject, assignments);
		}
	}


	// ---- caching the pages

	private void cacheStartPage( WizPanelInfo data )
	{
		data.m_sessionCache.put("Wiz.policyContainerDN",
			PolicyUtil.getParameter(data.m_httpRequest, "Wiz.policyContainerDN"));

		data.m_sessionCache.put("Input_name",
			PolicyUtil.getParameter(data.m_httpRequest, "Input_name"));

		data.m_sessionCache.put("Input_Desc",
			PolicyUtil.getParameter(data.m_httpRequest, "Input_Desc"));

		data.m_sessionCache.put("Input_Message",
			PolicyUtil.getParameter(data.m_httpRequest, "Input_Message"));

		data.m_sessionCache.put("Default_Create",
			PolicyUtil.getParameter(data.m_httpRequest, "Default_Create"));
    }


	/**
	 * Both flags are cached apart from the map because the Back handlers read them from the
	 * session, not the request.
	 */
	private void cacheConfigPage( WizPanelInfo data )
	{
		HashMap map;
		ConfigMap config = new ConfigMap(data.m_taskContext);
		map = (HashMap)config.getData(data.m_httpRequest);

		data.m_sessionCache.put("enable_UP",
			PolicyUtil.getParameter(data.m_httpRequest, "enable_UP"));

		data.m_sessionCache.put("enable_Policy",
			PolicyUtil.getParameter(data.m_httpRequest, "enable_Policy"));

		data.m_sessionCache.put("ConfigMap", map);
    }


	private void cacheRulesPage( WizPanelInfo data )
	{
		HashMap map;
		RulesMap rules = new RulesMap(data.m_taskContext);
		map = (HashMap)rules.getData(data.m_httpRequest);

		data.m_sessionCache.put("RulesMap", map);
    }


	private void cacheForgotPage( WizPanelInfo data )
	{
		data.m_sessionCache.put("Forgotten",
			PolicyUtil.getParameter(data.m_httpRequest, "Forgotten"));
    }


	private void cacheChooseCSPage( WizPanelInfo data )
	{

		data.m_sessionCache.put("RequireCS",
			PolicyUtil.getParameter(data.m_httpRequest, "RequireCS"));

		data.m_sessionCache.put("ChallengeSetDN",
			PolicyUtil.getParameter(data.m_httpRequest, "ChallengeSetDN"));

		data.m_sessionCache.put("new_CS_Name",
			PolicyUtil.getParameter(data.m_httpRequest, "new_CS_Name"));

		data.m_sessionCache.put("NewCSContainerDN",
			PolicyUtil.getParameter(data.m_httpRequest, "NewCSContainerDN"));
    }


	/**
	 * Two maps are kept: display data for redrawing the page and real data used when the set is
	 * created. Both honour bValid.
	 */
	private void cacheQuestionsCSPage(WizPanelInfo data, boolean bValid )
	{
		HashMap displayData;
		HashMap realData;
		ChallengeMap challengeMap = new ChallengeMap();
		displayData = (HashMap)challengeMap.getDisplayData(data.m_httpRequest, bValid);
		realData = (HashMap)challengeMap.getRealData(data.m_httpRequest, bValid);

		data.m_sessionCache.put("ChallengeMap", displayData);
		data.m_sessionCache.put("RealChallengeMap", realData);
    }


	private void cacheActionCSPage( WizPanelInfo data )
	{
		data.m_sessionCache.put("forgot",
			PolicyUtil.getParameter(data.m_httpRequest, "forgot"));

		ForgotMap forgotMap = new ForgotMap();
		HashMap map;
		if (PolicyUtil.get(data.m_sessionCache, "Forgotten").equals("true"))
		{
			String challengeDN = PolicyUtil.get(data.m_sessionCache, "ChallengeSetDN");
			// The encode target stays "None" unless the user required the chosen challenge set.
			String encodeDN = "None";
			String sAction = PolicyUtil.get(data.m_sessionCache, "forgot");

			if (PolicyUtil.get(data.m_sessionCache, "RequireCS").equals("true"))
            {
                encodeDN = challengeDN;
			}

            // Rebuilt only when forgotten-password handling is on. Otherwise the defaults replace
            // any earlier choice.
            map = (HashMap)forgotMap.getData(PolicyUtil.get(data.m_sessionCache, "Forgotten"), encodeDN, sAction);

			data.m_sessionCache.put("ForgottenMap", map);
		}
		else
		{
			map = (HashMap)forgotMap.getDefaultData();
			data.m_sessionCache.put("ForgottenMap", map);
		}
    }


	private void cacheAssignPage( WizPanelInfo data )
	{
		Assignments assignments = new Assignments(data.m_taskContext);
		String[] assignParams = (String[])assignments.getData(data.m_httpRequest);

		data.m_sessionCache.put("Policy_Assign", assignParams);
    }


	/**
     * Empty the cache.
     * @param data SSless task specific data
     */
	private void clearCache(WizPanelInfo data)
	{
		// Removes every key the wizard caches except the two OS type filters, which are kept for
		// later runs in the session.
		data.m_sessionCache.remove("Policy_Assign");
		data.m_sessionCache.remove("RulesMap");
		data.m_sessionCache.remove("ForgotMap");
		data.m_sessionCache.remove("Forgotten");
		data.m_sessionCache.remove("ChallengeSetDN");
		data.m_sessionCache.remove("RequireCS");
		data.m_sessionCache.remove("new_CS_Name");
		data.m_sessionCache.remove("ChallengeMap");
		data.m_sessionCache.remove("RealChallengeMap");
		data.m_sessionCache.remove("ForgottenMap");
		data.m_sessionCache.remove("ConfigMap");
		data.m_sessionCache.remove("forgot");
		data.m_sessionCache.remove("Default_Create");
		data.m_sessionCache.remove("Input_Message");
		data.m_sessionCache.remove("Input_Desc");
		data.m_sessionCache.remove("Input_name");
		data.m_sessionCache.remove("enable_UP");
		data.m_sessionCache.remove("enable_Policy");
		data.m_sessionCache.remove("Wiz.policyContainerDN");
		data.m_sessionCache.remove("NewCSContainerDN");

	}
}
