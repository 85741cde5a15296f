/*
 * Stand-in for the directory client library's JCException (outside code).
 */
package novell.jclient;

public class JCException extends Exception
{
	public JCException(String message)
	{
		super(message);
	}
}
