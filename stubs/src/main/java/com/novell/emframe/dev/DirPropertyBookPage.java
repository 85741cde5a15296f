/*
 * Stand-in for the console's DirPropertyBookPage (outside code): one page of a property book. The
 * console calls show, or cache then commit; the default commit writes the book's object.
 */
package com.novell.emframe.dev;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;

import java.util.Properties;

public abstract class DirPropertyBookPage
{
	/** The data the page's view receives. */
	public Properties m_JSPDataObject = new Properties();
	private DirPropertyBook m_book;

	public DirPropertyBook getDirPropertyBook()
	{
		return m_book;
	}

	public void setDirPropertyBook(DirPropertyBook book)
	{
		m_book = book;
	}

	public abstract void show(PropertyPageContext context) throws PageException;

	public void cache(PropertyPageContext context) throws PageException
	{
	}

	public void commit(PropertyPageContext context) throws PageException
	{
		NSObject object = m_book.getNSObject();
		try
		{
			((NDSNamespace) object.getObjectEntry().getNamespace()).update(object);
		}
		catch (Exception e)
		{
			throw new PageException(e);
		}
	}
}
