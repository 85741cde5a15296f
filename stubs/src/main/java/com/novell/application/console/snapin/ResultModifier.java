/*
 * Stand-in for the console snap-in API's ResultModifier (outside code): how a search of a
 * container's children is scoped and filtered.
 */
package com.novell.application.console.snapin;

import java.util.ArrayList;
import java.util.List;

public class ResultModifier
{
	private boolean m_subContainerSearch;
	private boolean m_includeSubClasses;
	private final List<ResultModifierFilterEntry> m_filters = new ArrayList<ResultModifierFilterEntry>();

	public ResultModifier(String name)
	{
	}

	/** Results are always sorted by name, the only key the stand-in knows. */
	public void setSortByKey(int key)
	{
	}

	public void setSubContainerSearch(boolean subContainerSearch)
	{
		m_subContainerSearch = subContainerSearch;
	}

	public boolean isSubContainerSearch()
	{
		return m_subContainerSearch;
	}

	public void setIncludeSubClasses(boolean includeSubClasses)
	{
		m_includeSubClasses = includeSubClasses;
	}

	public boolean isIncludeSubClasses()
	{
		return m_includeSubClasses;
	}

	public void addFilter(ResultModifierFilterEntry filter)
	{
		m_filters.add(filter);
	}

	public ResultModifierFilterEntry[] getFilters()
	{
		return m_filters.toArray(new ResultModifierFilterEntry[m_filters.size()]);
	}
}
