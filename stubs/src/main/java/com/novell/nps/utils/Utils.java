/*
 * Stand-in for the console's Utils (outside code).
 */
package com.novell.nps.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Utils
{
	public static String urlDecode(String text, String encoding) throws UnsupportedEncodingException
	{
		return URLDecoder.decode(text, encoding);
	}
}
