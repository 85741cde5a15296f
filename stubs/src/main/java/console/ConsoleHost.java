/*
 * Host example: plays the web administration console's part for the password policy plug-in; it
 * is not the console. An embedded Jetty server on localhost serves
 *   /task/<ClassName>                 the task class's static shouldRun, then execute on the one
 *                                     instance of the task kept for the session
 *   /page/<ClassName>?object=<DN>     GET: shouldShow and show; POST: cache, then commit, on the
 *                                     page kept for the session and object, as a property book
 *                                     keeps its pages open between showing and saving
 * and answers in plain text: the page the code chose, the result, whether the task completed,
 * each page data entry, each request attribute the code set, and any error. The session is
 * signed in as the tree's admin entry without a real sign-in. Settings (system properties):
 * console.port (8080), console.schema and console.tree (data files, the bundled ones by default)
 * and console.login (admin.acme).
 */
package console;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.DirPropertyBook;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ConsoleHost extends HttpServlet
{
	private static final String PLUGIN_PACKAGE = "com.novell.admin.pwdpolicy.";

	private final NDSNamespace m_directory;
	private final AuthenticationBroker m_broker;

	public ConsoleHost(NDSNamespace directory) throws SPIException
	{
		m_directory = directory;
		m_broker = new AuthenticationBroker(directory.getObjectEntry(""));
	}

	/** The directory from the schema and tree files; null paths take the bundled files. */
	public static NDSNamespace loadDirectory(String schemaPath, String treePath, String login) throws IOException
	{
		try (Reader schema = open(schemaPath, "directory-schema.txt"); Reader tree = open(treePath, "directory-tree.txt"))
		{
			return new NDSNamespace(schema, tree, login);
		}
	}

	private static Reader open(String path, String bundled) throws IOException
	{
		InputStream in = path != null ? new FileInputStream(path) : ConsoleHost.class.getResourceAsStream("/" + bundled);
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	protected synchronized void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().write(answer(request));
	}

	/** Serves one request as the console does and tells what the plug-in did. */
	public String answer(HttpServletRequest request)
	{
		String[] path = String.valueOf(request.getPathInfo()).split("/");
		StringBuilder out = new StringBuilder();
		Set<String> before = null;
		try
		{
			Class<?> plugin = Class.forName(PLUGIN_PACKAGE + (path.length == 3 ? path[2] : ""));
			TaskContext context = path[1].equals("page") ? new PropertyPageContext(request, m_broker)
				: new TaskContext(request, m_broker);
			request.getSession(true);
			before = new TreeSet<String>(Collections.list(request.getAttributeNames()));
			if (path[1].equals("page"))
				runPage(plugin, (PropertyPageContext) context, out);
			else
				runTask(plugin, context, out);
		}
		catch (ClassNotFoundException e)
		{
			out.append("error: no plug-in class ").append(e.getMessage()).append('\n');
		}
		catch (Exception e)
		{
			line(out, "error: ", e);
		}
		for (String name : Collections.list(request.getAttributeNames()))
		{
			if (before != null && !before.contains(name))
				line(out, "attribute " + name + " = ", request.getAttribute(name));
		}
		return out.toString();
	}

	private void runTask(Class<?> plugin, TaskContext context, StringBuilder out) throws Exception
	{
		HttpServletRequest request = context.getRequest();
		try
		{
			plugin.getMethod("shouldRun", HttpServletRequest.class, String.class).invoke(null, request, plugin.getSimpleName());
		}
		catch (InvocationTargetException e)
		{
			line(out, "refused: ", e.getCause().getMessage());
			return;
		}
		String key = "console.task." + plugin.getSimpleName();
		Task task = (Task) context.getAttribute(key);
		if (task == null)
			context.setAttribute(key, task = (Task) plugin.newInstance());
		boolean result = task.execute(context, new Properties());
		if (task.taskCompleteFlag)
			context.setAttribute(key, null);
		out.append("page: ").append(task.getModuleStylesheet()).append('\n');
		out.append("result: ").append(result).append('\n');
		out.append("completed: ").append(task.taskCompleteFlag).append('\n');
		data(out, task.m_JSPDataObject);
	}

	private void runPage(Class<?> plugin, PropertyPageContext context, StringBuilder out) throws Exception
	{
		NSObject object = m_directory.getDetails(m_directory.getObjectEntry(context.getRequest().getParameter("object")));
		String key = "console.page." + plugin.getSimpleName() + "." + context.getRequest().getParameter("object");
		DirPropertyBookPage page = (DirPropertyBookPage) context.getAttribute(key);
		if (page == null)
			context.setAttribute(key, page = (DirPropertyBookPage) plugin.newInstance());
		page.setDirPropertyBook(new DirPropertyBook(object));
		out.append("page: ").append(plugin.getSimpleName()).append('\n');
		try
		{
			if (context.getRequest().getMethod().equals("POST"))
			{
				page.cache(context);
				page.commit(context);
				out.append("committed: true\n");
			}
			else
			{
				boolean shows = ((RuntimePlugin) page).shouldShow(object, context);
				out.append("shows: ").append(shows).append('\n');
				if (shows)
					page.show(context);
			}
		}
		catch (PageException e)
		{
			line(out, "error: ", e.getMessage());
		}
		data(out, page.m_JSPDataObject);
	}

	private static void data(StringBuilder out, Properties data)
	{
		for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(data).entrySet())
			line(out, "data " + entry.getKey() + " = ", entry.getValue());
	}

	private static void line(StringBuilder out, String label, Object value)
	{
		out.append(label).append(String.valueOf(value).replace("\r", "\\r").replace("\n", "\\n")).append('\n');
	}

	public static void main(String[] args) throws Exception
	{
		NDSNamespace directory = loadDirectory(System.getProperty("console.schema"), System.getProperty("console.tree"),
			System.getProperty("console.login", "admin.acme"));
		int port = Integer.getInteger("console.port", 8080);
		Server server = new Server(new InetSocketAddress("localhost", port));
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.addServlet(new ServletHolder(new ConsoleHost(directory)), "/*");
		server.setHandler(handler);
		server.start();
		System.out.println("Console host example on http://localhost:" + port + "/ (signed in as the tree's admin)");
		server.join();
	}
}
