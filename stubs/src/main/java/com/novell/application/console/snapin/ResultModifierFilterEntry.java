/*
 * Stand-in for the console snap-in API's ResultModifierFilterEntry (outside code): a name pattern
 * ('*' matches any run of characters) and the classes a search keeps.
 */
package com.novell.application.console.snapin;

import java.util.regex.Pattern;

public class ResultModifierFilterEntry
{
	private final String m_namePattern;
	private final String[] m_typeFilter;

	public ResultModifierFilterEntry(String namePattern, String[] typeFilter)
	{
		m_namePattern = namePattern;
		m_typeFilter = typeFilter;
	}

	public String[] getTypeFilter()
	{
		return m_typeFilter;
	}

	public boolean matchesName(String name)
	{
		String regex = ("\\Q" + m_namePattern + "\\E").replace("*", "\\E.*\\Q");
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(name).matches();
	}
}
