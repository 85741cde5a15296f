package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NamespaceException;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Resource keys for the "PolicyResources" bundle, with helpers for looking them up.
 */
public class PolicyStrings {
	public static final String POLICY_LANGUAGE = "PwdPolicy.Lang";
	
	public static final String EXCEPTION_COMPONENT_CREATION_EXCEPTION = "PwdPolicy.Java.EXCEPTION_COMPONENT_CREATION_EXCEPTION";
	public static final String EXCEPTION_IO_EXCEPTION = "PwdPolicy.Java.EXCEPTION_IO_EXCEPTION";
	public static final String EXCEPTION_NAMESPACE_EXCEPTION = "PwdPolicy.Java.EXCEPTION_NAMESPACE_EXCEPTION";
	public static final String EXCEPTION_SNAPIN_VETO_EXCEPTION = "PwdPolicy.Java.EXCEPTION_SNAPIN_VETO_EXCEPTION";
	public static final String EXCEPTION_SPI_EXCEPTION = "PwdPolicy.Java.EXCEPTION_SPI_EXCEPTION";
	public static final String EXCEPTION_UNHANDLED_EXCEPTION = "PwdPolicy.Java.EXCEPTION_UNHANDLED_EXCEPTION";
	
	public static final String EXCEPTION_HEADER = "PwdPolicy.Java.EXCEPTION_HEADER";
	
	/*
	 * Localized Resource for Utils
	 */
	public static final String UTIL_ERROR_UNSUPPORTED_BY_SHAREDCONTENT = "PwdPolicy.Java.UNSUPPORTED_BY_SHAREDCONTENT";
	public static final String UTIL_ERROR_SCHEMA_NOT_EXTENDED = "PwdPolicy.Java.SCHEMA_NOT_EXTENDED";
	
	/**
	 * 
	 * @param key - the key of the String in the Properties file.
	 * @param parms - Object[] containing the parms to substitute
	 * @param context - the TaskContext of Current PageContext
	 * @return - a Formmated String
	 */
	public static String getFormattedString(String key, Object[] parms, TaskContext context) {
		// The text follows MessageFormat rules. "{0}" is replaced by parms[0], and a literal
		// apostrophe must be written as two apostrophes or it starts a quoted section.
		MessageFormat msg = new MessageFormat(PolicyStrings.getString(key,context));
		return msg.format(parms);
	}
	
	/**
	 * 
	 * @param key - the key of the String in the Properties file.
	 * @param context - the TaskContext or Current PageContext
	 * @return the Specified String 
	 */
	public static String getString(String key, TaskContext context) {
		// The bundle name must stay "PolicyResources", the same bundle the task and page classes
		// load.
		return eMFrameUtils.getLocalizedString("PolicyResources", key, context);
	}
	
	public static String mapThrowableToKey(Throwable t) {
		String retVal = null;
		
		// The first matching instanceof wins, so a type that matches more than one branch maps to
		// the earlier key. A null argument matches none and gets the unhandled key.
		if(t instanceof ComponentCreationException) {
			retVal = PolicyStrings.EXCEPTION_COMPONENT_CREATION_EXCEPTION;
		} else if(t instanceof IOException) {
			retVal = PolicyStrings.EXCEPTION_IO_EXCEPTION;
		} else if(t instanceof NamespaceException) {
			retVal = PolicyStrings.EXCEPTION_NAMESPACE_EXCEPTION;
		} else if(t instanceof SnapinVetoException) {
			retVal = PolicyStrings.EXCEPTION_SNAPIN_VETO_EXCEPTION;
		} else if(t instanceof SPIException) {
			retVal = PolicyStrings.EXCEPTION_SPI_EXCEPTION;
		} else {
			retVal = PolicyStrings.EXCEPTION_UNHANDLED_EXCEPTION;
		}
		
		return retVal;
	}
}
