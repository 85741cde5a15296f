/*
 * Stand-in for the console's property book (outside code): the object whose pages are open.
 */
package com.novell.emframe.dev;

import com.novell.admin.ns.NSObject;

public class DirPropertyBook
{
	private final NSObject m_object;

	public DirPropertyBook(NSObject object)
	{
		m_object = object;
	}

	public NSObject getNSObject()
	{
		return m_object;
	}
}
