/*
 * Stand-in for the directory admin API's AdminNamespace (outside code): the base of a namespace
 * that answers schema questions.
 */
package com.novell.admin.ns;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.application.console.snapin.ObjectEntry;

public abstract class AdminNamespace
{
	public abstract NDSSchemaDefinition getSchemaDefinition(ObjectEntry entry) throws SPIException;
}
