/*
 * Stand-in for the directory admin API's source of a Stream-syntax value (outside code): each
 * call opens a new stream on the same content.
 */
package com.novell.admin.ns;

import java.io.InputStream;

public interface StreamFactory
{
	InputStream getInputStream();
}
