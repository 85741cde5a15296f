/*
 * Stand-in for the console's directory utilities (outside code).
 */
package com.novell.emframe.dev;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

public class DirUtils
{
	private final AuthenticationBroker m_broker;

	public DirUtils(AuthenticationBroker broker)
	{
		m_broker = broker;
	}

	public MappingObject getMappingObject()
	{
		return new MappingObject((NDSNamespace) ((ObjectEntry) m_broker.getAPIObject("NDSNamespace")).getNamespace());
	}
}
