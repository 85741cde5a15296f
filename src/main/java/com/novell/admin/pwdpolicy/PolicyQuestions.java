package com.novell.admin.pwdpolicy;

import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Comparator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Task with two states. The initial state renders the questions page, and "edit" also fills it
 * from QuestionMap.
 */
public class PolicyQuestions extends Task
{
	ResourceBundle m_res = null;

	// Character set
	String charset = "UTF-8";

	/**
	 * Throwable is caught, so errors as well as exceptions end in an error message and a false
	 * result.
	 */
	public boolean execute(TaskContext context, Properties JSPDataObject)
	{
		boolean bRetVal = false;

		HttpServletRequest httpServletRequest = context.getRequest();
		if (httpServletRequest == null)
		{
			// Without a request, the method returns false before loading resources or choosing a
			// stylesheet.
			return bRetVal;
		}

		try
		{
			// get the resource bundle
			if (m_res == null)
				m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
			//---------------------------------------------------------------------------------
			// Cycle thru data
			//---------------------------------------------------------------------------------
	        // store the data in a properties object so that it may be accessed by the .jsp page.
	        m_JSPDataObject = new Properties();
			// Return the task ID from the gadget instance
			m_JSPDataObject.put("taskId", getGadgetInstanceID());

			String nextState = null;
			if (httpServletRequest != null)
			{
				nextState = httpServletRequest.getParameter("nextState");
			}

			// State names here are compared case-sensitively; "Edit" is treated as invalid.
			if ((nextState == null) || nextState.equals("initialState"))
			{
				setModuleStylesheet("pwdpolicy/PolicyQuestions.jsp");
				m_JSPDataObject.put("nextState", "initialState");
				bRetVal = true;
			}
			else if (nextState.equals("edit"))
			{
				setModuleStylesheet("pwdpolicy/PolicyQuestions.jsp");
				QuestionMap.show(m_JSPDataObject, httpServletRequest);
				bRetVal = true;
			}
			else
			{
				// An unknown state is thrown so the catch reports it through the error message.
				throw new RuntimeException("Task received invalid nextState:" + nextState);
			}

		}
		catch(Throwable e)
		{
			e.printStackTrace();
			eMFrameUtils.setErrorMessage(e, context);
			bRetVal = false;
		}
		return bRetVal;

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
	 * Comparator that orders locales by their display name in the browser's locale, using the
	 * shared collator.
	 */
	public static class IDMLocale implements Comparator
	{
		private Locale m_locale;
		private Locale m_browserLocale;
		private String m_displayLangAndCountry;

		public IDMLocale(Locale source, Locale browserLocale)
		{
			m_locale = source;
			m_browserLocale = browserLocale;
			m_displayLangAndCountry = null;
		}

		public int compare(Object o1, Object o2)
		{
			// Both arguments must be IDMLocale, or the casts throw ClassCastException.
			IDMLocale first = (IDMLocale) o1;
			IDMLocale second = (IDMLocale) o2;
			String langCountry1 = first.getDisplayLangAndCountry();
			String langCountry2 = second.getDisplayLangAndCountry();
			return SharedUtil.getCollator().compare(langCountry1, langCountry2);
		}

		public String getDisplayLangAndCountry()
		{
			// The name is built once and reused, which is correct only because both locales are
			// fixed at construction.
			if (m_displayLangAndCountry == null)
			{
				m_displayLangAndCountry = m_locale.getDisplayLanguage(m_browserLocale);
				if (SharedUtil.hasString(m_locale.getCountry()))
				{
					// For example, French with country CA shown to an English browser gives
					// "French-(Canada)". A locale with no country gives just "French".
					m_displayLangAndCountry += "-(" + m_locale.getDisplayCountry(m_browserLocale) + ")";
				}
			}
			return m_displayLangAndCountry;
		}
	} // end public static class IDMLocale implements Comparator

} // end public class PolicyQuestions extends Task
