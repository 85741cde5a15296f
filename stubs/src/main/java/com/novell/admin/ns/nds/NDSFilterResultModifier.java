/*
 * Stand-in for the directory admin API's NDSFilterResultModifier (outside code): the directory's
 * form of a filtered search; the extra arguments of the real one change nothing here.
 */
package com.novell.admin.ns.nds;

import com.novell.admin.ns.FilterResultModifier;

public class NDSFilterResultModifier extends FilterResultModifier
{
	public NDSFilterResultModifier(String name, int flags, Object attributes, boolean typeless)
	{
		super(name);
	}
}
