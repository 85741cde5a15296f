package com.novell.admin.pwdpolicy;

/**
 * Shared names for the password policy wizard: request parameters, property tags, panel IDs and
 * template names.
 */
public final class WizConstants
{
	/** the resource bundle name for the wizard */
	public static final String WIZ_RESOURCES = 	"PolicyResources";

	/**
	 * Reserved tags. Definitions
	 */
	
	/** Request parameter to indicate an error.  Value= {@value}. */
	public static final String WIZ_ERR_ERROR = 						"Error";	
	/** Request parameter to indicate no error. Value= {@value}. */
	public static final String WIZ_ERR_NOERROR = 					"NoError";
	/** Prefix for error keys. Value= {@value}.	*/
	public static final String WIZ_ERR_ = 							"Wiz.Error.";

	/** Request parameter that signals the user has been shown the hasErrorsIndication. Value= {@value}. */
	public static final String WIZ_HIDDEN_DISPLAYED_ERROR = 			"Wiz_Hidden_HasErrorDisplayed";
	/** the hidden element identifying the current panel. Value= {@value}. */
	public static final String WIZ_HIDDEN_PANEL_ID = 				"Wiz_Hidden_PanelID";
	/** the hidden element saying what passback button they hit.  Value= {@value}. */
	public static final String WIZ_HIDDEN_PB_NAVIGATION = 			"Wiz_Hidden_PB_Navigation";

	// These need to line up with the panelIDToName() method
	public static final int WIZ_ID_BANNER = 			0;	
	public static final int WIZ_ID_NAVIGATION = 		1;	
	public static final int WIZ_ID_FINISH = 			2;
	public static final int WIZ_ID_START = 			3;
	public static final int WIZ_ID_RULES = 			4;
	public static final int WIZ_ID_FORGOT = 			5;
	public static final int WIZ_ID_CHOOSE_CS = 		6;
	/**
	 * No panel uses ID 7, so panelIDToName returns WIZ_TEMPLATE_UNKNOWN for it.
	 */
	public static final int WIZ_ID_QUESTIONS_CS = 	8;
	public static final int WIZ_ID_ACTION_CS = 		9;
	public static final int WIZ_ID_ASSIGN = 			10;
	public static final int WIZ_ID_SUMMARY = 			11;
	/**
	 * A new panel needs its own ID and template, plus a case in both panelIDToName and
	 * panelNameToID.
	 */
	public static final int WIZ_ID_CONFIG = 			12;
	/**
	 * Returned by panelNameToID for a name that is empty or matches no template.
	 */
	public static final int WIZ_ID_UNKNOWN = 			-1;

	public static final String WIZ_INTERR_MERGE_FILE_MISSING = 	"Wiz.InternalError.MergeFileMissing";	

	/** If this is TRUE, the caller is requesting all of the values be dumped to a buffer, and returned. */ 
	public static final String WIZ_TAG_DUMPALL = 			"Wiz.Dumpall";
	/** If this is TRUE, the caller is requesting an error indication. */
	public static final String WIZ_TAG_ERROR_MSG_ID = 			"Wiz.Error.ErrorMsgID";
	/** This is the most important tag! If this is TRUE, an error occured, you can call for details. */
	public static final String WIZ_TAG_ERROR_STATUS = 			"Wiz.Error.Status";
	/** This is the first of a several return values from a patch. */
	public static final String WIZ_TAG_ERROR_PATCH_BASE = 		"Wiz.Error.Patch.";

	/** This is the base for the first of n errors. */
	public static final String WIZ_TAG_ERROR_PATCHES = 			"Wiz.Error.Patches";
	/** 
	This holds the key name to the merge data. It will either point to the real data, or to another key.
	*/
	public static final String WIZ_TAG_MERGE = 					"merge";
	/**
	 * This holds the name of the file to launch in OS after the current batch of work is done. (internal)
	 */
	public static final String WIZ_TAG_MERGE_FILE = 				"Wiz.MergeFile";
	/** TRUE means that we are in the processes of ending this OS, and returning to the calling OS. (internal) */
	public static final String WIZ_TAG_RETURNING_TO_OS_ANCHOR = 	"OS.ReturningToAnchor";
	/** 
	 * This holds the incoming RCP state. If you ask to get it, it should be a valid object.
	 * We will leave this one as pre-built, and not released.
	 */
	public static final String WIZ_TAG_RPC_ACTION = 				"RPCAction";
	/** This is supplied by RPC (if you call via RPC).
	 * 
	 * @see WizRPC
	 */
	public static final String WIZ_TAG_TASK_FRAME_LEVEL = 		"Task.frameLevel";

	// Templates of the OS
	/** dummy template name for use with panelName[] */
	public static final String WIZ_TEMPLATE_CLOSE = 					"*Dummy*";
	/**
	 * panelNameToID compares template names case-insensitively, so no two templates may differ
	 * only by case.
	 */
	public static final String WIZ_TEMPLATE_BANNER = 					"pwdpolicy.WizBanner";
	public static final String WIZ_TEMPLATE_NAVIGATION = 				"pwdpolicy.WizNavigation";
	public static final String WIZ_TEMPLATE_FINISH = 					"pwdpolicy.WizFinish";
	public static final String WIZ_TEMPLATE_START = 					"pwdpolicy.PolicyNameWiz";
	public static final String WIZ_TEMPLATE_RULES = 					"pwdpolicy.PolicyRulesWiz";
	public static final String WIZ_TEMPLATE_FORGOT = 					"pwdpolicy.PolicyForgottenWiz";
	public static final String WIZ_TEMPLATE_CHOOSE_CS = 				"pwdpolicy.PolicyChooseCSWiz";
	public static final String WIZ_TEMPLATE_QUESTIONS_CS = 			"pwdpolicy.PolicyQuestionsCSWiz";
	public static final String WIZ_TEMPLATE_ACTION_CS = 				"pwdpolicy.PolicyActionCSWiz";
	public static final String WIZ_TEMPLATE_ASSIGN = 					"pwdpolicy.PolicyAssignWiz";
	public static final String WIZ_TEMPLATE_SUMMARY = 				"pwdpolicy.PolicySummaryWiz";
	/**
	 * No branch matches this name, so panelNameToID maps it back to WIZ_ID_UNKNOWN.
	 */
	public static final String WIZ_TEMPLATE_UNKNOWN = 				"*Unknown*";
	/**
	 * No panel ID is linked to this template; neither conversion method handles it.
	 */
	public static final String WIZ_TEMPLATE_INFO_CS = 				"pwdpolicy.PolicyChallengeSetInfo";
	public static final String WIZ_TEMPLATE_CONFIG = 					"pwdpolicy.PolicyConfigWiz";

	/** Request parameter to indicate false. Value= {@value}.	*/
	public static final String WIZ_VALUE_FALSE = 						"false";
	/** This will indicate a simple (non tree) view. */
	public static final String WIZ_VALUE_SIMPLE_OS = 					"SimpleOS";	
	/**
	 * This is passed by RPC. If this number is gretaer than 1,then this is an internal navigation
	 * back to another frame. The code needs to provide a simple cancel through the full frame, all the ay
	 * back to zero.
	 */
	public static final String WIZ_VALUE_TASK_FRAME_LEVEL = 			"1";
	/** Request parameter to indicate true. Value= {@value}.	*/
	public static final String WIZ_VALUE_TRUE = 						"true";

	// Widget names (links or button names)
	/**	If you found the literal value, use this one. Value= {@value}.	*/
	public static final String WIZ_WIDGET_PB_BACK = 					"WizPB_Back";
	/**	If you found the literal value, use this one. Value= {@value}.	*/
	public static final String WIZ_WIDGET_PB_CANCEL = 				"WizPB_Cancel";
	/**	If you found the literal value, use this one. Value= {@value}.	*/
	public static final String WIZ_WIDGET_PB_CLOSE = 					"WizPB_Close";
	/**	If you found the literal value, use this one. Value= {@value}.	*/
	public static final String WIZ_WIDGET_PB_FINISH = 				"WizPB_Finish";
	/**	If you found the literal value, use this one. Value= {@value}.	*/
	public static final String WIZ_WIDGET_PB_NEXT = 					"WizPB_Next";
	

	/**	Input field.	*/
	public static final String WIZ_INUT_NAME = 		"Input_name";
	/**	Input field.	*/
	public static final String WIZ_INPUT_DESC = 	    "Input_Desc";
	public static final String WIZ_INPUT_MESSAGE =    "Input_Message";
	public static final String WIZ_OS_TYPE_FILTER =   "OSTypeFilter"; 
	public static final String DEFAULT = 		      "Default_Create";
	public static final String ENABLE_UP = 		      "enable_UP";
	public static final String ENABLE_POLICY = 	    "enable_Policy";
	public static final String WIZ_POLICY_CONTAINER_DN = 	"Wiz.policyContainerDN";
	public static final String WIZ_NEW_CS_CONTAINER_DN = 	"NewCSContainerDN";
	public static final String WIZ_CS_OS_TYPE_FILTER =   	"CSOSTypeFilter";

	/**
	 * Any ID without a case, including -1 and 7, yields WIZ_TEMPLATE_UNKNOWN. Example: 10 gives
	 * "pwdpolicy.PolicyAssignWiz".
	 */
	public static String panelIDToName(int value)
	{
		String result = WIZ_TEMPLATE_UNKNOWN;
		
		switch (value)
		{
		case WIZ_ID_BANNER:
			result = WIZ_TEMPLATE_BANNER;
			break;

		case WIZ_ID_NAVIGATION:
			result = WIZ_TEMPLATE_NAVIGATION;
			break;

		case WIZ_ID_FINISH:
			result = WIZ_TEMPLATE_FINISH;
			break;
			
		case WIZ_ID_START:
			result = WIZ_TEMPLATE_START;
			break;
			
		case WIZ_ID_RULES:
			result = WIZ_TEMPLATE_RULES;
			break;
			
		case WIZ_ID_FORGOT:
			result = WIZ_TEMPLATE_FORGOT;
			break;

		case WIZ_ID_CHOOSE_CS:
			result = WIZ_TEMPLATE_CHOOSE_CS;
			break;
			
		case WIZ_ID_QUESTIONS_CS:
			result = WIZ_TEMPLATE_QUESTIONS_CS;
			break;
			
		case WIZ_ID_ACTION_CS:
			result = WIZ_TEMPLATE_ACTION_CS;
			break;

		case WIZ_ID_ASSIGN:
			result = WIZ_TEMPLATE_ASSIGN;
			break;

		case WIZ_ID_SUMMARY:
			result = WIZ_TEMPLATE_SUMMARY;
			break;

		case WIZ_ID_CONFIG:
			result = WIZ_TEMPLATE_CONFIG;
			break;

		}
		
		return result;
	}
	
	/**
	 * The case-insensitive inverse of panelIDToName. Example: "PWDPOLICY.WIZFINISH" gives 2.
	 */
	public static int panelNameToID(String name)
	{
		int result = WIZ_ID_UNKNOWN;
		
		// A name that WizUtil.hasString rejects yields WIZ_ID_UNKNOWN without any comparison.
		if (WizUtil.hasString(name))
		{
			if (name.equalsIgnoreCase(WIZ_TEMPLATE_FINISH))
			{
				result = WIZ_ID_FINISH;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_BANNER))
			{
				result = WIZ_ID_BANNER;			
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_NAVIGATION))
			{
				result = WIZ_ID_NAVIGATION;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_START))
			{
				result = WIZ_ID_START;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_RULES))
			{
				result = WIZ_ID_RULES;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_FORGOT))
			{
				result = WIZ_ID_FORGOT;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_CHOOSE_CS))
			{
				result = WIZ_ID_CHOOSE_CS;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_QUESTIONS_CS))
			{
				result = WIZ_ID_QUESTIONS_CS;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_ACTION_CS))
			{
				result = WIZ_ID_ACTION_CS;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_ASSIGN))
			{
				result = WIZ_ID_ASSIGN;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_SUMMARY))
			{
				result = WIZ_ID_SUMMARY;
			}
			else if (name.equalsIgnoreCase(WIZ_TEMPLATE_CONFIG))
			{
				result = WIZ_ID_CONFIG;
			}
		}
		
		return result;
	}// End method
}

// End class WizConstants
