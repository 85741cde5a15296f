package com.novell.admin.pwdpolicy;

import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.gadgetManager.GadgetInstance;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Task that renders GetCSListResults.jsp, both when executed directly and after a secondary gadget
 * returns.
 */
public class GetCSListRPC extends Task
{
   /**
    * sets the results page after a
    * secondary gadget is processed
    *
    * @param request HttpServletRequest is the web request object
    * @param gadget GadgetInstance is the gadget instance with results
    * @param secondaryGadgetName String name of the gadget
    * @param sessionVariable Object is the stored session variable
    */
	public void processSecondaryGadgetResults(HttpServletRequest request,
			GadgetInstance gadget,
			String secondaryGadgetName,
			Object sessionVariable)
	{
		setModuleStylesheet("pwdpolicy/GetCSListResults.jsp");
		// The gadget results are not read. The page gets a fresh, empty property set.
		m_JSPDataObject = new Properties();
	}

    /**
    * start the task for a task plug-in.
    *
    * @param session TaskContext task context
    * @param params Properties task properties
    * @return boolean always true
    */
	public boolean execute(TaskContext session, Properties params)
	{
		setModuleStylesheet("pwdpolicy/GetCSListResults.jsp");
		return true;
	}

   /**
    * determine if this specific request is valid for this plugin
    *
    * @param request HttpServletRequest HttpServletRequest object
    * @param action String action to be performed
    */
static public void shouldRun(HttpServletRequest request, String action)
    throws Exception
	{
	}
}
