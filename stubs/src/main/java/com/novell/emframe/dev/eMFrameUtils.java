/*
 * Stand-in for the console's eMFrameUtils (outside code). Errors and messages for the page go
 * into the request attributes eMFrame.Error and eMFrame.Message.
 *
 * Packed lists: a list of strings travels as one request value, the strings joined by ';'.
 * Inside a string "\;" stands for ';' and "\\" for '\'; any other backslash stands for itself,
 * so a dotted name such as "a\.b.acme" packs unchanged. An empty value is an empty list.
 */
package com.novell.emframe.dev;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class eMFrameUtils
{
	private static final String ERROR = "eMFrame.Error";
	private static final String MESSAGE = "eMFrame.Message";

	public static String getLocalizedString(String bundleName, String key, TaskContext context)
	{
		return ResourceBundle.getBundle(bundleName, context.getLocale()).getString(key);
	}

	public static void setErrorMessage(Throwable t, TaskContext context)
	{
		context.getRequest().setAttribute(ERROR, t.getMessage() != null ? t.getMessage() : t.toString());
	}

	public static void setMessage(String type, String title, String text, TaskContext context)
	{
		context.getRequest().setAttribute(MESSAGE, type + ": " + title + ": " + text);
	}

	public static String pack(String[] values, TaskContext context)
	{
		StringBuffer packed = new StringBuffer();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				packed.append(';');
			packed.append(values[i].replace("\\", "\\\\").replace(";", "\\;"));
		}
		return packed.toString();
	}

	/** The strings of a packed list; null for null. */
	public static String[] unpack(String packed, TaskContext context)
	{
		if (packed == null)
			return null;
		List<String> values = new ArrayList<String>();
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < packed.length(); i++)
		{
			char c = packed.charAt(i);
			char next = i + 1 < packed.length() ? packed.charAt(i + 1) : 0;
			if (c == '\\' && (next == ';' || next == '\\'))
				value.append(packed.charAt(++i));
			else if (c == ';')
			{
				values.add(value.toString());
				value.setLength(0);
			}
			else
				value.append(c);
		}
		if (packed.length() > 0)
			values.add(value.toString());
		return values.toArray(new String[values.size()]);
	}
}
