/*
 * Stand-in for the console's GadgetInstance (outside code): a running gadget whose results a task
 * may receive.
 */
package com.novell.nps.gadgetManager;

public interface GadgetInstance
{
}
