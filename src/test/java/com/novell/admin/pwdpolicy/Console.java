/*
 * Drives the host's request dispatch from tests. Each call builds a servlet request as a dynamic
 * proxy from a method, a path and name/value pairs, passes it to ConsoleHost.answer, and returns
 * the host's text answer. Session attributes live in one map kept for the life of the Console, so
 * values a task leaves in the session carry over to later calls. Request attributes start empty on
 * every call. The static line helper then picks single labelled values out of an answer.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;

import console.ConsoleHost;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * One signed-in console session on a fresh stand-in directory. Requests go through the host
 * example's own dispatch (ConsoleHost.answer), so tasks and pages run as the host runs them.
 */
class Console
{
	/**
	 * Open to tests so they can read and change entries directly, without going through a task or
	 * page.
	 */
	final NDSNamespace directory;
	private final ConsoleHost host;
	/**
	 * Backs the proxied HttpSession on every call, unlike the request attribute map, which call
	 * rebuilds each time.
	 */
	private final Map<String, Object> session = new HashMap<String, Object>();

	Console() throws Exception
	{
		this(null);
	}

	/**
	 * A non-null schema resource is looked up beside this class and turned into a file-system
	 * path; null is passed through to loadDirectory unchanged.
	 */
	Console(String schemaResource) throws Exception
	{
		directory = ConsoleHost.loadDirectory(schemaResource == null ? null
			: Paths.get(Console.class.getResource(schemaResource).toURI()).toString(), null, "admin.acme");
		host = new ConsoleHost(directory);
	}

	/** Runs a task with name/value parameter pairs. */
	String task(String name, String... params)
	{
		return call("POST", "/task/" + name, params);
	}

	String show(String page, String object)
	{
		return call("GET", "/page/" + page, "object", object);
	}

	/**
	 * Puts the object pair in front of the given pairs, so post("P", dn, "a", "1") sends object=dn
	 * and a=1 to /page/P.
	 */
	String post(String page, String object, String... params)
	{
		String[] all = new String[params.length + 2];
		all[0] = "object";
		all[1] = object;
		System.arraycopy(params, 0, all, 2, params.length);
		return call("POST", "/page/" + page, all);
	}

	/** A policy made by the wizard with default rules. */
	String createPolicy(String name, String container)
	{
		// Three wizard requests: the first opens the wizard on the container, the second fills the
		// name panel with Default_Create set, and the third submits the summary panel, whose
		// answer is returned.
		task("Wizard", "Wiz.policyContainerDN", container);
		task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicyNameWiz", "Wiz.policyContainerDN", container,
			"Input_name", name, "Input_Desc", name + " rules", "Default_Create", "true");
		return task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicySummaryWiz");
	}

	/** The first value of an entry's attribute, or null. */
	String value(String dn, String attribute) throws Exception
	{
		ObjectAttribute values = entry(dn).getAttribute(attribute);
		// Only the first value is read, so a multi-valued attribute gives just its first
		// component.
		return values == null ? null : values.getValueComponents().nextElement().toString();
	}

	NSObject entry(String dn) throws Exception
	{
		return directory.getDetails(directory.getObjectEntry(dn));
	}

	boolean exists(String dn)
	{
		// Any exception from the lookup counts as the entry not existing.
		try
		{
			directory.getObjectEntry(dn);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The value the answer gives on the line starting with the label, or null. */
	static String line(String answer, String label)
	{
		// Returns the rest of the first line that starts with the label. For example, label "page:
		// " on the line "page: pwdpolicy/X.jsp" gives "pwdpolicy/X.jsp".
		for (String line : answer.split("\n"))
		{
			if (line.startsWith(label))
				return line.substring(label.length());
		}
		return null;
	}

	private String call(final String method, final String path, String... params)
	{
		final Map<String, String> parameters = new HashMap<String, String>();
		// params must alternate name and value; an odd count makes the last name read past the
		// array end.
		for (int i = 0; i < params.length; i += 2)
			parameters.put(params[i], params[i + 1]);
		final Map<String, Object> attributes = new HashMap<String, Object>();
		final HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { HttpSession.class }, (proxy, m, a) -> attribute(session, m, a));
		// Only the five methods named in the switch are answered directly; any other request
		// method goes to the attribute handler, which throws for names it does not know.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { HttpServletRequest.class }, (proxy, m, a) -> {
				switch (m.getName())
				{
					case "getPathInfo": return path;
					case "getMethod": return method;
					case "getParameter": return parameters.get(a[0]);
					case "getLocale": return Locale.ENGLISH;
					case "getSession": return httpSession;
					default: return attribute(attributes, m, a);
				}
			});
		return host.answer(request);
	}

	private static Object attribute(Map<String, Object> map, Method m, Object[] a)
	{
		switch (m.getName())
		{
			case "getAttribute": return map.get(a[0]);
			case "getAttributeNames": return Collections.enumeration(new ArrayList<String>(map.keySet()));
			case "removeAttribute": map.remove(a[0]); return null;
			case "setAttribute":
				// A null value removes the key, as the servlet contract for setAttribute asks.
				if (a[1] == null)
					map.remove(a[0]);
				else
					map.put((String) a[0], a[1]);
				return null;
			default: throw new UnsupportedOperationException(m.getName());
		}
	}
}
