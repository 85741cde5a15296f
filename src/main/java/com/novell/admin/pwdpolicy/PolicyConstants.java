/*
 * Holds the shared string names used by the password policy pages: directory class and attribute
 * names, keys for request and result data, action names, and XML tag and attribute names. It also
 * builds the ForgottenPassword XML. The four tag constants frame the document and setEnabled,
 * setAuth and setAction produce its inner elements. The element name constants FORGOTTEN_PASSWORD
 * through AUTHENTICATION are what readers use to pick those elements back out, so both sets must
 * stay in step.
 */
package com.novell.admin.pwdpolicy;

public final class PolicyConstants
{
  public static final String PASSWORD_POLICY_CONTEXT = "Password Policies.Security";
  public static final String SECURITY_CONTEXT = "Security";
  public static final String LOGIN_METHOD_DN_ATTR = "SAS:Login Method Container DN";
  public static final String LOGIN_METHOD_CLASS =  "SAS:NMAS Login Method";  
  public static final String PASSWORD_ACL_ATTR = "nspmPasswordACL";
  public static final String PASSWORD_POLICY_CLASS = "nspmPasswordPolicy";
  public static final String PASSWORD_POLICY_DN_ATTR = "nspmPasswordPolicyDN";
  public static final String PASSWORD_POLICY_CTN_CLASS = "nspmPasswordPolicyContainer";  
  public static final String CHALLENGESET_CLASS = "nsimChallengeSet";
  /**
   * Must equal the literal nsimChallengeSetDN that ForgotMap's getData methods put into their
   * maps, since ForgotMap.show reads that attribute back through this constant.
   */
  public static final String CHALLENGESET_DN_ATTR = "nsimChallengeSetDN";
  public static final String ATTR_DISALLOWED_ATTRIBUTE_VALUES = "nspmDisallowedAttributeValues";
  public static final String KEY_RESULTS = "results";

  public static final String KEY_XML_DATA = "XMLData";
  public static final String KEY_CONTAINER_DN = "containerDN";
  public static final String KEY_CONTAINER_DN_CS = "containerDN-cs";
  public static final String KEY_OS_TYPE_FILTER = "OSTypeFilter";
  public static final String KEY_SEARCH_SUB_CONTAINERS = "search-sub-containers";
  public static final String KEY_SEARCH_SUB_CONTAINERS_CS = "search-sub-containers-cs";
  public static final String KEY_LIST_OF_DISALLOWED_ATTRIBUTES = "listOfDisallowedAttributes";
  public static final String KEY_LIST_OF_POTENTIAL_DISALLOWED_ATTRIBUTES = "listOfPotentialDisallowedAttributes";  
  public static final String KEY_PWD_ACL_DATA = "PwdACLData";
  public static final String KEY_PWD_ACL_ATTR_IN_SCHEMA = "PwdACLInSchema";
  public static final String ACTION_GET_LIST_OF_CHALLENGE_SETS = "GetListOfChallengeSets";
  public static final String ACTION_VALIDATE_CONTAINER = "ValidateContainer";
  public static final String ACTION_GET_LIST_OF_POLICIES = "GetListOfPolicies";
  
  public static final String COMMON_NAME = "CN";
  
  public static final String RULE_ALLOW_CHANGE = "Allow_Change";
  public static final String RULE_MIN_LENGTH = "Min_Length";
  public static final String RULE_MAX_LENGTH = "Max_Length";
  
  public static final String ASSIGN_POLICY = "Policy_Assign";
  
  public static final String START_TAG = "<ForgottenPassword>";
  public static final String END_TAG = "</ForgottenPassword>";
  public static final String START_SEQ = "<Sequence>"; 
  public static final String END_SEQ = "</Sequence>"; 
  
  public static final String FORGOTTEN_PASSWORD = "ForgottenPassword";
  public static final String SEQUENCE = "Sequence";
  public static final String ACTION = "Action";
  public static final String ENABLED = "Enabled";
  public static final String AUTHENTICATION = "Authentication";
  	
  public static final String XMLATTR_ALLOW_CHANGE_CONTAINER = "allow-change-container";
  public static final String XMLATTR_CONTAINER_DN = "container-dn";
  public static final String XMLATTR_DEFAULT = "default";
  public static final String XMLATTR_DN = "dn";
  public static final String XMLATTR_ERROR = "error";
  public static final String XMLATTR_ERR_DESC = "err-desc";
  /**
   * xml:lang is the XML-reserved attribute naming the language of content.
   */
  public static final String XMLATTR_LANG = "xml:lang";
  public static final String XMLATTR_MAX_LENGTH = "MaxLength";
  public static final String XMLATTR_MIN_LENGTH = "MinLength";
  public static final String XMLATTR_NAME = "name";
  public static final String XMLATTR_NUM_ASSIGNMENTS = "num-assignments";
  public static final String XMLATTR_SEARCH_SUB_CONTAINERS = "search-sub-containers";
  public static final String XMLATTR_STATUS = "status";
  
  public static final String XMLTAG_ADMIN_DEFINED = "AdminDefined";
  public static final String XMLTAG_ASSIGNMENTS = "assignments";
  public static final String XMLTAG_ATTRIBUTE = "attribute";
  public static final String XMLTAG_ATTRIBUTE_LIST = "attribute-list";
  public static final String XMLTAG_CHALLENGE_SETS = "ChallengeSets";
  public static final String XMLTAG_DESCRIPTION = "description";
  public static final String XMLTAG_DISPLAY = "display";
  public static final String XMLTAG_DN = "DN";  
  public static final String XMLTAG_NAME = "name";
  public static final String XMLTAG_OBJECT = "object";
  public static final String XMLTAG_PARENT_DN = "parent-dn";
  public static final String XMLTAG_PASSWORD_POLICIES = "PasswordPolicies";
  public static final String XMLTAG_PASSWORD_ACL_LIST = "password-acl-list";  
  public static final String XMLTAG_QUESTION = "Question";
  public static final String XMLTAG_RANDOM_QUESTIONS = "RandomQuestions";
  public static final String XMLTAG_REQUIRED_QUESTIONS = "RequiredQuestions";
  public static final String XMLTAG_RESULTS = "results";
  public static final String XMLTAG_USER_DEFINED = "UserDefined";
  
  /**
   * The value is escaped as element text; for example true yields <Enabled>true</Enabled>.
   */
  public static final String setEnabled( String value )
  {
    return (new StringBuffer().append("<Enabled>").append(escapeText(value)).append("</Enabled>").toString());
  }

  public static final String setAction( String value )
  {
    return (new StringBuffer().append("<Action>").append(escapeText(value)).append("</Action>").toString());
  }

  /**
   * The DN goes into a CDATA section, so characters such as & and < need no escaping; only the
   * sequence ]]> has to be split.
   */
  public static final String setAuth( String value )
  {
    return (new StringBuffer().append("<Authentication><![CDATA[").append(splitCData(value)).append("]]></Authentication>").toString());
  }

  /**
   * Replaces &, < and > with entity references, so a<b&c becomes a&lt;b&amp;c. Quotes are left as
   * they are, which is enough for element content. A null input returns null, and since
   * StringBuffer.append of a null String writes null, setEnabled(null) produces
   * <Enabled>null</Enabled>.
   */
  private static String escapeText( String value )
  {
    if ( value == null )
      return null;
    StringBuffer sb = new StringBuffer();
    for ( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt(i);
      if ( c == '&' )
        sb.append("&amp;");
      else if ( c == '<' )
        sb.append("&lt;");
      else if ( c == '>' )
        sb.append("&gt;");
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * A CDATA section cannot contain ]]>, so each occurrence is cut after its ]] by closing the
   * section and reopening it before the >. For a]]>b the loop finds the match at index 1, appends
   * a then ]]]]><![CDATA[>, resumes at index 4 and appends b; inside setAuth this reads back as
   * the text a]]>b. A null input returns null, which is appended as null, as with escapeText.
   */
  private static String splitCData( String value )
  {
    if ( value == null )
      return null;
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int idx;
    while ( (idx = value.indexOf("]]>", start)) != -1 )
    {
      sb.append(value.substring(start, idx)).append("]]]]><![CDATA[>");
      start = idx + 3;
    }
    sb.append(value.substring(start));
    return sb.toString();
  }
}
