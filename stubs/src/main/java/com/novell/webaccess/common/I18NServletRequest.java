/*
 * Stand-in for the console's I18NServletRequest (outside code): the request as the console hands
 * it to pages and tasks.
 */
package com.novell.webaccess.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class I18NServletRequest extends HttpServletRequestWrapper
{
	public I18NServletRequest(HttpServletRequest request)
	{
		super(request);
	}
}
