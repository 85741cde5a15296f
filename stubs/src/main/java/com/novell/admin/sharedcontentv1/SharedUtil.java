/*
 * Stand-in for the shared content library's SharedUtil (outside code).
 */
package com.novell.admin.sharedcontentv1;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

import java.text.Collator;

public class SharedUtil
{
	public static boolean hasString(String value)
	{
		return value != null && value.length() > 0;
	}

	public static Collator getCollator()
	{
		return Collator.getInstance();
	}

	/** The comma separated container classes that may hold entries of the class, from the schema. */
	public static String getOSTypeFilter(NDSNamespace namespace, ObjectEntry entry, String className) throws SPIException
	{
		ClassDefinition definition = namespace.getSchemaDefinition(entry).getClassDefinition(className);
		return definition == null ? "" : String.join(",", definition.getContainmentClasses());
	}

	public static void debugStackTrace(Throwable t)
	{
		t.printStackTrace();
	}
}
