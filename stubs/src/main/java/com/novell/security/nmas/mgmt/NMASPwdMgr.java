/*
 * Stand-in for the password-management LDAP extension's NMASPwdMgr (outside code). It reads the
 * directory through the LDAP context it is given: the policy in effect for an object is its own
 * nspmPasswordPolicyDN, else that of the nearest container above it; none gives -16049, and a
 * failed LDAP read gives -1681.
 */
package com.novell.security.nmas.mgmt;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

public class NMASPwdMgr
{
	private static final int NO_POLICY = -16049;
	private static final int TRANSPORT_FAILED = -1681;

	private final LdapContext m_context;

	public NMASPwdMgr(LdapContext context)
	{
		m_context = context;
	}

	/**
	 * @param server not used: the context already names the server
	 * @param objectDN LDAP name of the object
	 * @return LDAP name of the policy in effect
	 */
	public String getPwdPolicyDN(String server, String objectDN) throws NMASPwdException
	{
		try
		{
			for (LdapName name = new LdapName(objectDN); name.size() > 0; name.remove(name.size() - 1))
			{
				Attribute policy = m_context.getAttributes(name.toString(), new String[] { "nspmPasswordPolicyDN" })
					.get("nspmPasswordPolicyDN");
				if (policy != null)
					return (String) policy.get();
			}
		}
		catch (NamingException e)
		{
			throw new NMASPwdException(TRANSPORT_FAILED, e.getMessage());
		}
		throw new NMASPwdException(NO_POLICY, "No password policy is in effect for " + objectDN);
	}
}
