package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.sharedcontentv1.SharedDSUtil;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.utils.Utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * This class is used to extract the administrator entered
 * password policy profile information and populate the
 * password policy object.
 */
public class ProfileMap
{

  private TaskContext context = null;

  public ProfileMap(TaskContext ctx)
  {
    // The context supplies the request for ConfigMap and is used for the schema check when rules
    // are built.
    context = ctx;
  }

  /**
   * Pull data from policy and assignement wizard pages.
   *
   * @param p Property object into which we will put the attribute/value
   *          as we discover them.
   * @param aHashTable Hashtable that contains the policy and assignement
   *            maps from the wizard pages.
   */
  public void show(Properties p, Hashtable aHashTable) throws Exception
  {
    getDate( p );
    getNameAndDesc( p, aHashTable );

    HashMap configMap = ((HashMap)aHashTable.get( "ConfigMap" ));
    getConfig(p, configMap);

    // These flags are read only after getConfig has run. Neither getDate nor getNameAndDesc writes
    // them, so they must come from getConfig or the caller before this point. Rules are built only
    // when both equal "true".
    String enableUP = (String)p.get("enable_UP");
    String enablePolicy = (String)p.get("enable_Policy");
   
    if( (enableUP.equals("true")) && (enablePolicy.equals("true")) )
    {
      HashMap rulesMap = ((HashMap)aHashTable.get( "RulesMap" ));
        getRules( p, rulesMap );
    }

    HashMap forgottenMap = ((HashMap)aHashTable.get( "ForgottenMap" ));
    getForgottenOptions( p, forgottenMap );
    String assignments[] = ((String[])aHashTable.get( "Policy_Assign" ));
    getAssignments( p, assignments );
  }
  
  /**
   * Retrieve the password policy profile information from the policy object
   * and place it in the properties.
   *
   * @param p Property object which will contains the various policy attribute/value
   *          pairs.
   * @param pol NSObject which holds the policy object.
   */
  public void show(Properties p, NSObject pol) throws Exception
  {
    getDate(p, pol);
    getNameAndDesc(p, pol);
    getConfig(p, pol);

    String enableUP = (String)p.get("enable_UP");
    String enablePolicy = (String)p.get("enable_Policy");
   
    // On this path a missing flag counts as false, and the rules are skipped.
    if (enableUP!=null && (enableUP.equals("true")) && enablePolicy!=null && (enablePolicy.equals("true")))
      getRules( p, pol);

    getForgottenOptions(p, pol);
    getAssignments(p, pol);
  }

  /**
   * Retrieve the administrator entered assignments from the object and place 
   * them in the xml formmated property.
   *
   * @param p Property where we will place the XML formmated assignment
   *          information.
   * @param pol NSObject which holds the assignments.
   */
  private void getAssignments(Properties p, NSObject pol) throws Exception
  {
     ObjectAttribute objAttr = pol.getAttribute("nsimAssignments");

     // Without an nspmAssignments-style attribute named nsimAssignments no Assignments key is set.
     // An attribute with no values gives an empty Assignments element.
     if (objAttr!=null)
     {
       StringBuffer assignmentsValue = new StringBuffer();
       StringBuffer assignment       = new StringBuffer();

       for(Enumeration en=objAttr.getValueComponents();en.hasMoreElements();)
       {
         String value = en.nextElement().toString();
         assignment.append("<Assign>");
         // Each value goes inside CDATA, so characters such as < in a DN do not break the XML.
         assignment.append("<![CDATA[");
         assignment.append(value);
         assignment.append("]]>");
         assignment.append("</Assign>");
       }

      assignmentsValue.append("<Assignments>");
      assignmentsValue.append(assignment.toString());
      assignmentsValue.append("</Assignments>");
      p.put("Assignments", assignmentsValue.toString());
    }
  }

  /**
   * Retrieve the administrator entered assignments from the map and place
   * them in the xml formmated property.
   *
   * @param p Property where we will place the XML formmated assignment
   *          information.
   * @param assignments String[] which holds the assignments.
   */
  private void getAssignments(Properties p, String assignments[] ) throws Exception 
  {
    // A null array sets no Assignments key, and an empty array gives <Assignments></Assignments>.
    // Values are written without CDATA.
    if( assignments!=null )
    {
      StringBuffer assignmentsValue = new StringBuffer();
      StringBuffer assignment       = new StringBuffer();
      for(int iter=0;iter<assignments.length;iter++)
      {
        String value = assignments[iter];
        assignment.append("<Assign>");
        assignment.append(value);
        assignment.append("</Assign>");
      }  
      assignmentsValue.append("<Assignments>");
      assignmentsValue.append(assignment.toString());
      assignmentsValue.append("</Assignments>");
      p.put("Assignments", assignmentsValue.toString());
    }
  }
  
  /**
   * Retrieve the administrator entered forgotten options from the object and place
   * them in the xml formmated property.
   *
   * @param p Property where we will place the XML formmated forgotten options
   *          information.
   * @param pol NSObject which holds the forgotten options.
   */
  private void getForgottenOptions(Properties p, NSObject pol) throws Exception
  {
    String action = "";
    String authentication = "";
    String forgottenEnabled = "false";

    ObjectAttribute objAttr = pol.getAttribute("nsimForgottenAction");

    // Without nsimForgottenAction none of Forgotten, Action or ChallengeSetID is set. Only the
    // first value is read. It holds an XML document whose root has an Enabled child and a Sequence
    // with Action and Authentication.
    if (objAttr!=null)
    {
      String value = objAttr.getValueComponents().nextElement().toString();
      Element e = PolicyUtil.getDocumentRoot(value);
      // If the value does not yield a root, Forgotten stays false and Action stays empty.
      if(e!=null)
      {
        forgottenEnabled = e.getChildText("Enabled");
        Element seq = e.getChild("Sequence");
        action = seq.getChildText("Action");
        authentication = seq.getChildText( "Authentication" );
      }

      if(forgottenEnabled!=null)
        p.put("Forgotten", forgottenEnabled);
      else
        p.put("Forgotten", "false");

      if(action!=null)
        p.put("Action", action);
      else
        p.put("Action", "");

      // The challenge set is reported only when the sequence names an authentication step.
      if (authentication!=null && !authentication.equals("") )
      {
        objAttr = pol.getAttribute("nsimChallengeSetDN");
        if (objAttr!=null)
        {
          String challengeSetDN = objAttr.getValueComponents().nextElement().toString();
          // The stored DN is resolved through the policy's own namespace, and only the entry's
          // name goes into ChallengeSetID.
          NDSNamespace dir = (NDSNamespace)pol.getObjectEntry().getNamespace();
          String name = dir.getObjectEntry( challengeSetDN ).getName();
          p.put( "ChallengeSetID", name );
        }

      }
    }
  }

  /**
   * Retrieve the administrator entered forgotten options from the
   * map and place them in the xml formmated property.
   *
   * @param p Property where we will place the XML formmated forgotten options
   *          information.
   * @param map HashMap which holds the forgotten options.
   */
  private void getForgottenOptions(Properties p, HashMap map) throws Exception
  {
    String action = "";
    String authentication = "";
    String forgottenEnabled = "false";

    String value = (String)map.get("nsimForgottenAction");

    // Without nsimForgottenAction in the map none of Forgotten, Action or ChallengeSetID is set.
    if(value!=null)
    {
      Element e = PolicyUtil.getDocumentRoot(value);
      if(e!=null)
      {
        forgottenEnabled = e.getChildText("Enabled");
        Element seq = e.getChild("Sequence");
        action = seq.getChildText("Action");
        authentication = seq.getChildText( "Authentication" );
      }

      if(forgottenEnabled!=null)
        p.put("Forgotten", forgottenEnabled);
      else
        p.put("Forgotten", "false");

      if(action!=null)
        p.put("Action", action);
      else
        p.put("Action", "");

      if (authentication!=null && !authentication.equals("") )
      {
        String challengeSetDN = (String)map.get("nsimChallengeSetDN");
        if (challengeSetDN!=null)
        {
         // On the wizard path the DN arrives URL-encoded. It is decoded as UTF-8 and not looked up
         // in the directory.
         String name = Utils.urlDecode(challengeSetDN ,"UTF-8" );
         p.put( "ChallengeSetID", name );
        }

      }
    }
  }
  
  /**
   * Retrieve the administrator entered name and description from the object and place
   * them in the xml formated property.
   *
   * @param p Property where we will place the administrator entered name and description
   *          information.
   * @param pol NSObject which holds the name and description.
   */
  private void getNameAndDesc(Properties p, NSObject pol ) throws Exception
  {
    ObjectEntry objEntry = pol.getObjectEntry();
    p.put("Name",objEntry.getName());
    String attrName = "Description";
    ObjectAttribute objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      // Only the first Description value is used. Without the attribute no Description key is set.
      p.put(attrName,objAttr.getValueComponents().nextElement().toString());
    }
  }

  /**
   * Retrieve the name and description from the
   * map and place them in the xml formmated property.
   *
   * @param p Property where we will place the name and description
   * @param map Hashtable which holds the name and description.
   */
  private void getNameAndDesc(Properties p, Hashtable map) throws Exception
  {
    p.put("Name", PolicyUtil.get(map, "Input_name") );
    p.put("Description", PolicyUtil.get(map, "Input_Desc") );
    // Only the wizard path sets Default_Create.
    p.put("Default_Create", PolicyUtil.get( map, "Default_Create" ) );    
  }
  
  private void getDate( Properties p, NSObject pol ) throws Exception
  {
    ObjectEntry objEntry = pol.getObjectEntry();
    NDSNamespace dir = (NDSNamespace)objEntry.getNamespace();
    // Date is the entry's last modification time as the NDS namespace reports it.
    String date = dir.getLastModificationTime( objEntry );
    p.put( "Date", date );
  }
  
  private void getDate( Properties p ) throws Exception
  {
     // A profile built from wizard pages has no stored entry yet, so Date is empty.
     p.put( "Date", "" );
  }  

  /**
   * Retrieve the administrator entered general options from the
   * map and place them in the xml formmated property.
   *
   * @param p Property where we will place the XML formmated general options
   *          information.
   * @param map HashMap which holds the general options.
   */
  private void getConfig( Properties p, HashMap map ) throws Exception
  {
    // A new ConfigMap is made on each call and reads the current request from the task context.
    ConfigMap cfgmap = new ConfigMap( context );     
     cfgmap.show( p, context.getRequest(), map );
  }

  private void getConfig( Properties p, NSObject pol ) throws Exception
  {
    ConfigMap cfgmap = new ConfigMap( context );     
     cfgmap.show( p, context.getRequest(), pol );
  }  
 
  /**
   * Retrieve the administrator entered rules from the object and place
   * them in the xml formmated rules property.
   *
   * @param p Property where we will place the XML formmated rules
   *          information.
   * @param pol NSObject which holds the rules.
   */
  private void getRules(Properties p, NSObject pol) throws Exception 
  {

    StringBuffer rulesXML = new StringBuffer();
    ObjectAttribute objAttr=null;
    String value = null;
    boolean isCaseSensitive = false;
    String attrName = null;
    
    // Rules are appended in a fixed order, and that order is the order of the Rule elements in the
    // output.
    rulesXML.append("<Rules>");
    
    // UseMSSyntax is emitted only when the schema supports the MS complexity policy and this
    // policy has it configured. Otherwise no rule names the syntax.
    if( PolicyUtil.isMSComplexityPolicyInSchema( context ) )
    {
      // Use the MS complexity syntax when it is configured on the policy.
      if( PolicyUtil.isMSComplexityPolicyConfigured( pol ) )
      { 
        value = "true";
        attrName = "UseMSSyntax";
        buildRulesXML(rulesXML,attrName,value);
      }
    }

    attrName = "Password Allow Change";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
    }
    
    attrName = "nspmAdminsDoNotExpirePassword";
    // This rule is always emitted. An absent attribute is reported as false.
    value = "false";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
    }
    buildRulesXML(rulesXML,attrName,value);

    attrName = "Password Unique Required";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
      // History limit and expiration are reported only when unique passwords are required.
      // Otherwise they are left out even if they are set.
      if (value.equals("true"))
      {
        attrName = "nspmPasswordHistoryLimit";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {        
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmPasswordHistoryExpiration";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          // The value passes through PolicyUtil.convertToDays before display. The expiration
          // interval and minimum lifetime below do the same.
          value = PolicyUtil.convertToDays(value);
          buildRulesXML(rulesXML,attrName,value);
        }
      }
    }
   
    attrName = "Password Expiration Interval";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      value = PolicyUtil.convertToDays(value);
      buildRulesXML(rulesXML,attrName,value);
    }
 
    attrName = "nspmMinPasswordLifetime";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      value = PolicyUtil.convertToDays(value);
      buildRulesXML(rulesXML,attrName,value);
    }

    attrName = "Login Grace Limit";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
    }

    attrName = "nspmExcludeList";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      // The exclude list is a stream attribute, so its text comes from PolicyUtil.readStreamAttr
      // rather than from a value component.
      String streamData[] = PolicyUtil.readStreamAttr( objAttr );
      buildRulesXML(rulesXML,"PwdPolicy.Rules.ExcludedPwd",streamData);
    }

    attrName = "nspmDisallowedAttributeValues";
    String vals[] = SharedDSUtil.getCEStringsFromAttribute( pol, attrName );
    // Each disallowed attribute value becomes its own Rule. With no values, no rule is added.
    if (vals.length>0)
    {
     buildRulesXML(rulesXML,"PwdPolicy.Rules.DisallowedAttribute",vals);
    }
          
    attrName = "Password Minimum Length";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null )
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
    }
 
    attrName = "nspmMaximumLength";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
    }

    attrName = "nspmMinUniqueCharacters";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
    }

    attrName = "nspmMaxRepeatedCharacters";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
    }

    attrName = "nspmMaxConsecutiveCharacters";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
    }

   attrName = "nspmNumericCharactersAllowed";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
      if (value.equals("true"))
      {
        attrName = "nspmNumericAsFirstCharacter";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          // First and last character flags are passed through PolicyUtil.reverseLogic before
          // display. The special character flags below are handled the same way.
          value = PolicyUtil.reverseLogic(value);
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmNumericAsLastCharacter";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          value = PolicyUtil.reverseLogic(value);
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmMinNumericCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmMaxNumericCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
      }
    }

    attrName = "nspmCaseSensitive";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
      if (value.equals("true"))
      {
        // Records that case is significant, so the lower-case limits below are not repeated as
        // alphabetic limits.
        isCaseSensitive = true;
        attrName = "nspmMinLowerCaseCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmMaxLowerCaseCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)

        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmMinUpperCaseCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmMaxUpperCaseCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
      }
    }

    // When nspmCaseSensitive is absent or not "true", the lower-case attributes hold the
    // alphabetic limits. They are reported under the MinAlphabeticCharacters and
    // MaxAlphabeticCharacters tags.
    if (!isCaseSensitive)
    {
      attrName = "MinAlphabeticCharacters";
      objAttr = pol.getAttribute("nspmMinLowerCaseCharacters");
      if (objAttr!=null)
      {
        value = objAttr.getValueComponents().nextElement().toString();
        buildRulesXML(rulesXML,attrName,value);
      }
      attrName = "MaxAlphabeticCharacters";
      objAttr = pol.getAttribute("nspmMaxLowerCaseCharacters");
      if (objAttr!=null)
      {
        value = objAttr.getValueComponents().nextElement().toString();
        buildRulesXML(rulesXML,attrName,value);
      }
    }

    attrName = "nspmSpecialCharactersAllowed";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
      buildRulesXML(rulesXML,attrName,value);
      if (value.equals("true"))
      {
        attrName = "nspmSpecialAsFirstCharacter";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          value = PolicyUtil.reverseLogic(value);
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmSpecialAsLastCharacter";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          value = PolicyUtil.reverseLogic(value);
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmMinSpecialCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
        attrName = "nspmMaxSpecialCharacters";
        objAttr = pol.getAttribute(attrName);
        if (objAttr!=null)
        {
          value = objAttr.getValueComponents().nextElement().toString();
          buildRulesXML(rulesXML,attrName,value);
        }
      }
    }

    attrName = "nspmExtendedCharactersAllowed";
    // Extended characters are always reported, and an absent attribute counts as true.
    value = "true";
    objAttr = pol.getAttribute(attrName);
    if (objAttr!=null)
    {
      value = objAttr.getValueComponents().nextElement().toString();
    }
    buildRulesXML(rulesXML,attrName,value);

    rulesXML.append("</Rules>");
    p.put("Rules", rulesXML.toString());
  }
 
  /**
   * Retrieve the administrator entered rules from the map and place
   * them in the xml formmated rules property.
   * If the rule has a value, add it to the rules properties.
   *
   * @param p Property where we will place the XML formmated rules
   *          information.
   * @param map HashMap which holds the rules.
   */
  private void getRules(Properties p, HashMap map) throws Exception
  {

    // style decides which rules follow. With UseMSComplexityPolicy every character composition
    // rule below is left out, including the extended characters rule, and only the general rules
    // before it are emitted.
    String style = "UseNovell";
    String attrName = null;
    boolean isCaseSensitive = false;    
    StringBuffer rulesXML = new StringBuffer();
    String value = null;    

    rulesXML.append("<Rules>");
    if( PolicyUtil.isMSComplexityPolicyInSchema( context ) )
    {
      String psynValue = ((String)map.get("PasswordSyntax"));
      if( SharedUtil.hasString( psynValue ) && psynValue.equalsIgnoreCase("UseMSComplexityPolicy") )
      {   
        attrName = "UseMSSyntax";
        buildRulesXML(rulesXML,attrName,"true");            
        style = "UseMSComplexityPolicy";
      }
    }

    attrName = "Password Allow Change";
    value = ((String)map.get(attrName));
    // On the wizard path an empty string counts as not entered, and the rule is skipped.
    if (value!=null && value.length() > 0)
      buildRulesXML(rulesXML,attrName,value);
    
    attrName = "nspmAdminsDoNotExpirePassword";
    value = ((String)map.get(attrName));
    if (value==null || value.length() == 0)
      value = "false";
    buildRulesXML(rulesXML,attrName,value);

    attrName = "Password Unique Required";
    value = ((String)map.get(attrName));
    if (value!=null && value.length() > 0)
    {
      buildRulesXML(rulesXML,attrName,value);
      if (value.equals("true"))
      {
        attrName = "nspmPasswordHistoryLimit";
        value = (String)map.get(attrName);
        if (value!=null && value.length()>0)
          buildRulesXML(rulesXML,attrName,value);
        attrName = "nspmPasswordHistoryExpiration";
        value = (String)map.get(attrName);
        if (value!=null && value.length()>0)
        {
          value = PolicyUtil.convertToDays(value);
          buildRulesXML(rulesXML,attrName,value);
        }
      }
    }
    
    attrName = "Password Expiration Interval";
    value = (String)map.get(attrName);
    if(value!=null && value.length()>0)
    {
      value = PolicyUtil.convertToDays(value);
      buildRulesXML(rulesXML,attrName,value );
    }

    attrName = "nspmMinPasswordLifetime";
    value = (String)map.get(attrName);
    if(value!=null && value.length()>0)
    {
      value = PolicyUtil.convertToDays(value);
      buildRulesXML(rulesXML,attrName,value);
    }

    attrName = "Login Grace Limit";
    value = (String)map.get(attrName);
    if(value!=null && value.length()>0)
      buildRulesXML(rulesXML,attrName,value);

    attrName = "nspmExcludeList";
    value = (String)map.get(attrName);
    // Unlike the other rules, an empty exclude list is still emitted; only a missing key skips it.
    if(value!=null)
    {
      buildRulesXML(rulesXML,"PwdPolicy.Rules.ExcludedPwd",PolicyUtil.readStreamAttr(value) );
    }
    
    attrName = "nspmDisallowedAttributeValues";
    value = (String)map.get(attrName);
    if(SharedUtil.hasString( value ))
    {
      // The wizard sends the disallowed values as one packed string. eMFrameUtils.unpack splits it
      // so each value becomes its own Rule.
      buildRulesXML(rulesXML,"PwdPolicy.Rules.DisallowedAttribute",eMFrameUtils.unpack(value,context));
    }

    if(style.equalsIgnoreCase("UseNovell"))
    {
      attrName = "Password Minimum Length";
      value = (String)map.get(attrName);
      if(value!=null && value.length() > 0)
        buildRulesXML(rulesXML,attrName,value);

      attrName = "nspmMaximumLength";
      value = (String)map.get(attrName);
      if(value!=null && value.length()>0)
        buildRulesXML(rulesXML,attrName,value);

      attrName = "nspmMinUniqueCharacters";
      value = (String)map.get(attrName);
      if(value!=null && value.length()>0)
        buildRulesXML(rulesXML,attrName,value);

      attrName = "nspmMaxRepeatedCharacters";
      value = (String)map.get(attrName);
      if(value!=null && value.length()>0)
        buildRulesXML(rulesXML,attrName,value);

      attrName = "nspmMaxConsecutiveCharacters";
      value = (String)map.get(attrName);
      if(value!=null && value.length()>0)
        buildRulesXML(rulesXML,attrName,value);

      attrName = "nspmNumericCharactersAllowed";
      value = (String)map.get(attrName);
      if(value!=null && value.length()>0)
      {
        buildRulesXML(rulesXML,attrName,value);
        if (value.equals("true"))
        {
          attrName = "nspmNumericAsFirstCharacter";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,PolicyUtil.reverseLogic(value));
          attrName = "nspmNumericAsLastCharacter";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,PolicyUtil.reverseLogic(value));

          attrName = "nspmMinNumericCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
          attrName = "nspmMaxNumericCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
        }
      }

      attrName = "nspmCaseSensitive";
      value = (String)map.get(attrName);
      if(value!=null && value.length()>0)
      {
        buildRulesXML(rulesXML,attrName,value);
        if (value.equals("true"))
        {
          isCaseSensitive = true;
          attrName = "nspmMinLowerCaseCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
          attrName = "nspmMaxLowerCaseCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
          attrName = "nspmMinUpperCaseCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
          attrName = "nspmMaxUpperCaseCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
        }
      }

      if (!isCaseSensitive)
      {
        attrName = "nspmMinLowerCaseCharacters";
        value = (String)map.get(attrName);
        if(value!=null && value.length()>0)
          buildRulesXML(rulesXML,"MinAlphabeticCharacters",value);
        attrName = "nspmMaxLowerCaseCharacters";
        value = (String)map.get(attrName);
        if(value!=null && value.length()>0)
          buildRulesXML(rulesXML,"MaxAlphabeticCharacters",value);
      }

      attrName = "nspmSpecialCharactersAllowed";
      value = (String)map.get(attrName);
      if(value!=null && value.length()>0)
      {
        buildRulesXML(rulesXML,attrName,value);
        if (value.equals("true"))
        {
          attrName = "nspmSpecialAsFirstCharacter";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,PolicyUtil.reverseLogic(value));
          attrName = "nspmSpecialAsLastCharacter";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,PolicyUtil.reverseLogic(value));

          attrName = "nspmMinSpecialCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
          attrName = "nspmMaxSpecialCharacters";
          value = (String)map.get(attrName);
          if(value!=null && value.length()>0)
            buildRulesXML(rulesXML,attrName,value);
        }
      }

      attrName = "nspmExtendedCharactersAllowed";
      value = (String)map.get(attrName);
      // An absent or empty entry counts as true, as on the object path.
      if(value!=null && value.length()>0)
        value = (String)map.get(attrName);
      else
        value = "true";

      buildRulesXML(rulesXML,attrName,value);
    }
    
    rulesXML.append("</Rules>");
    p.put("Rules", rulesXML.toString());
  }

  /**
   * Add the name and value to the rules portion of the password policy wizard xml
   * formated xml string.
   *
   * @param rulesXML The StringBuffer to which the name and value will be added.
   * @param attrName the name of the attribute whose value is being added.
   * @param value the value of the attribute.
   */  
  private void buildRulesXML(StringBuffer rulesXML, String attrName,String value)
  {
    // The tag is built by buildResTag, so attrName is the raw attribute name or label. The value
    // goes inside CDATA as it is.
    rulesXML.append("<Rule>").append("<Tag>").append(buildResTag( attrName)).append("</Tag>");
      rulesXML.append("<Value>").append("<![CDATA[").append(value).append("]]>").append("</Value>");
      rulesXML.append("</Rule>");
  }

  /**
   * Add the name and the values to the rules portion of the password policy wizard xml
   * formated xml string.
   *
   * @param rulesXML The StringBuffer to which the name and value will be added.
   * @param attrName the name of the attribute whose value is being added.
   * @param values[] the values of the attribute.
   */
  private void buildRulesXML( StringBuffer rulesXML, String attrName, String values[] )
  {
    // Unlike the single-value form, this one writes the tag as given and does not pass it through
    // buildResTag, so callers supply the full PwdPolicy.Rules name. Each value becomes its own
    // Rule with the same tag, and an empty array adds nothing.
    for( int index = 0; index<values.length; index++ )
    {
      rulesXML.append("<Rule>").append("<Tag>").append( attrName ).append("</Tag>");
      rulesXML.append("<Value>").append("<![CDATA[").append( values[index] ).append("]]>").append("</Value>");
      rulesXML.append("</Rule>");
    }
  }
  
  /**
   * Create the name.
   * @param attrName the name with which we build the name.
   * @return the name.
   */
  private String buildResTag(String attrName)
  {
    // Turns an attribute name into a resource tag under PwdPolicy.Rules. A leading nspm is cut
    // off, so nspmMinUniqueCharacters gives PwdPolicy.Rules.MinUniqueCharacters. Any other name
    // only loses its spaces, so Password Allow Change gives PwdPolicy.Rules.PasswordAllowChange,
    // and UseMSSyntax gives PwdPolicy.Rules.UseMSSyntax.
    StringBuffer testString = new StringBuffer();
    String temp = "";
    if (attrName.startsWith("nspm"))
    {
      // strip the nspm prefix
      temp = attrName.substring(4);
      temp = "PwdPolicy.Rules."+temp;
    }
    else
    {
      StringTokenizer st = new StringTokenizer(attrName," ");

      while (st.hasMoreTokens())
      {
        testString.append(st.nextToken());
      }
      temp = "PwdPolicy.Rules."+testString;
    }
    return(temp);
  }

  /**
   * Add the administrator entered attributes into the object.
   * @param pol the object into which the attributes will be added.
   * @param m the attributes.
   */
  public void store(NSObject pol, HashMap m) throws 
    NamespaceException, 
    SPIException,
    SnapinVetoException,
    ComponentCreationException
  {
    // Every value in m must be a non-null String, since each one is compared with the empty
    // string. Each key is used as an attribute name on pol. A key whose attribute is absent and
    // whose value is empty changes nothing.
    Set ks = m.keySet();
    String s = null;
    String v = null;
    ObjectEntry objEntry = pol.getObjectEntry();
    NDSNamespace ns      = (NDSNamespace)objEntry.getObjectType().getNamespace();

    for(Iterator it = ks.iterator();it.hasNext();) 
    {
      s = (String)it.next();
      v = (String)m.get(s);
      ObjectAttribute objAttr = pol.getAttribute(s);
      // If the administrator added a value then either add it or replace what is there.
      if(objAttr==null && !v.equals(""))
      {
        // A new attribute takes its definition from the schema for this entry, and the value text
        // is parsed by that definition's syntax.
        AttributeDefinition def = ns.getAttributeDefinition(objEntry,s);
        ValueComponent factory = ((NDSSyntax)def.getSyntax()).createValueComponent( v );
	objAttr = new ObjectAttribute(def);
        objAttr.addComponent(factory);
        pol.addAttribute(objAttr);
      }
      else if( objAttr!=null && !v.equals("") )
      {
        ValueComponent  factory = ((NDSSyntax)objAttr.getAttributeDefinition().getSyntax()).createValueComponent( v );
        // Only the first value component is replaced. Any further values of a multi-valued
        // attribute stay as they were.
        ValueComponent comp = (ValueComponent)(objAttr.getValueComponents().nextElement());
        objAttr.replaceComponent(comp,factory);
      }
      else if( objAttr!=null && v.equals("") )
      {
        // If the administrator left the value blank then we will delete the attribute if it exists.
        pol.deleteAttribute( s );
      }
    }
  }
}
