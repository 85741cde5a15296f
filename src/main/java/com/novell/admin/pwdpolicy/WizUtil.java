package com.novell.admin.pwdpolicy;

import com.novell.admin.sharedcontentv1.SharedUtil;

/**
 * Small helpers for the password policy wizard.
 */
public final class WizUtil
{
	/**
	 * True for a non-null, non-empty string, as SharedUtil.hasString decides.
	 */
	public static boolean hasString(String value)
	{
		return SharedUtil.hasString(value);
	}
}
