/*
 * Stand-in for the directory admin API's ValueComponent (outside code): one value of an
 * attribute. Values never change once made, so copies of an entry may share them.
 */
package com.novell.admin.ns;

public abstract class ValueComponent
{
}
