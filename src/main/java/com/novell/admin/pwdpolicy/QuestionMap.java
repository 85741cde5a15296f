package com.novell.admin.pwdpolicy;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class QuestionMap
{
	public QuestionMap(String key)
	{
		// Nothing right now
		
	}// End constructor
	
	/**
	 * Always returns a new, empty map.
	 */
	public Object getData(HttpServletRequest request)
	{
		return new HashMap();
	}
	
	public static void show(Properties properties, HttpServletRequest request)
		throws Exception
	{
		// Copy the question fields from the request into the properties
		properties.put("DefType",		PolicyUtil.getParameter(request, "DefType"));
		properties.put("QParam",		PolicyUtil.getParameter(request, "QParam"));
		properties.put("QType",			PolicyUtil.getParameter(request, "QType"));
		properties.put("Question",		PolicyUtil.getParameter(request, "Question"));
		properties.put("Min_Length",	PolicyUtil.getParameter(request, "Min_Length"));
		properties.put("Max_Length",	PolicyUtil.getParameter(request, "Max_Length"));
	}// End show
}// End class
