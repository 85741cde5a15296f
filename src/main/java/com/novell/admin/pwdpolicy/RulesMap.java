/*
 * Converts password-rule settings between the rules task page and a directory object, using a
 * HashMap keyed by directory attribute name as the middle form. getData reads the submitted
 * request parameters into that map, using each checkbox parameter to decide whether its paired
 * _Param value is kept or blanked. store writes the map onto an NSObject, where an empty string
 * means delete the attribute. The two show methods go the other way, filling the page's Properties
 * from either a map or an object. Several branches depend on whether the schema, queried through
 * the shared TaskContext, defines nspmComplexityRules or pwdInHistory.
 */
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
import com.novell.admin.sharedcontentv1.SharedXMLUtil;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Rules Panel allows user to set value of password properties
 */
public class RulesMap {

  /**
   * PasswordSyntax values exchanged with the page. setPasswordSyntaxSetting compares the submitted
   * value case-insensitively against USE_MS_COMPLEXITY_RULE and treats any other non-empty value
   * like USE_NOVELL.
   */
  public static final String USE_MS_COMPLEXITY_RULE = "UseMSComplexityPolicy";
  public static final String USE_NOVELL = "UseNovell";

  /**
   * Rule document that is added as nspmComplexityRules when the complexity syntax is chosen and
   * the object lacks that attribute. The first RuleSet sets length limits of 6 and 128. The
   * second, with ViolationsAllowed set to 1, lists minimums of one uppercase, lowercase, numeric
   * and special character.
   */
  private static String MS_COMPLEXITY_RULE_XML = "<ComplexityPolicies><Policy><RuleSet>" +
  "<Rule MinPwdLen=\"6\" /><Rule MaxPwdLen=\"128\" />" + "</RuleSet>" + "<RuleSet ViolationsAllowed=\"1\">" +
  "<Rule MinUppercase=\"1\" />" + "<Rule MinLowercase=\"1\" />" + "<Rule MinNumeric=\"1\" />" + "<Rule MinSpecial=\"1\" />"
  + "</RuleSet>" + "</Policy></ComplexityPolicies>";

  /**
   * Task context used by every schema check, by the eMFrameUtils pack/unpack calls and by the
   * authentication broker lookup in show; it is set once by the constructor.
   */
  private TaskContext context = null;

  /**
   * Only keeps the context for later calls; no directory access happens when the object is built.
   */
  public RulesMap(TaskContext context) {
    super();
    this.context = context;
  }

  /**
   * collect data that the user entered on the task
   */
  public Object getData(HttpServletRequest req) {
    // Keys are directory attribute names and values are strings. An empty string is the marker
    // that store turns into deleting the attribute, so each disabled option below is written as ""
    // rather than left out. A key that is missing entirely leaves that attribute untouched on
    // store.
    HashMap attributeMap = new HashMap();

    // PasswordSyntax is not a directory attribute; store sets it aside and applies it through
    // setPasswordSyntaxSetting after all other keys are written.
    attributeMap.put("PasswordSyntax", getParameter(req, "PasswordSyntax"));

    attributeMap.put("Password Allow Change", getParameter(req, "Allow_Change"));

    // Written only when the schema has pwdInHistory. Any non-empty checkbox value, not just
    // "true", becomes "true", and an absent parameter becomes "false".
    if (isPwdInHistoryInSchema()) {
      String val = getParameter(req, "Admin_DoNotExpire_Pwd");
      if (!SharedUtil.hasString(val)) {
        val = "false";
      } else {
        val = "true";
      }
      attributeMap.put("nspmAdminsDoNotExpirePassword", val);
    }

    // Pattern used for each numeric limit: the _Param value is stored first and then replaced by
    // "" when its checkbox parameter is exactly "false". A missing checkbox parameter reads as "",
    // so the _Param value is kept.
    attributeMap.put("Password Minimum Length", getParameter(req, "Min_Length_Param"));
    if (getParameter(req, "Min_Length").equals("false")) {
      attributeMap.put("Password Minimum Length", "");
    }

    attributeMap.put("nspmMaximumLength", getParameter(req, "Max_Length_Param"));
    if (getParameter(req, "Max_Length").equals("false")) {
      attributeMap.put("nspmMaximumLength", "");
    }

    attributeMap.put("Login Grace Limit", getParameter(req, "Login_Grace_Limit_Param"));
    if (getParameter(req, "Login_Grace_Limit").equals("false")) {
      attributeMap.put("Login Grace Limit", "");
    }

    attributeMap.put("nspmMaxConsecutiveCharacters", getParameter(req, "Max_Consecutive_Chars_Param"));
    if (getParameter(req, "Max_Consecutive_Chars").equals("false")) {
      attributeMap.put("nspmMaxConsecutiveCharacters", "");
    }

    attributeMap.put("nspmMaxRepeatedCharacters", getParameter(req, "Max_Repeated_Chars_Param"));
    if (getParameter(req, "Max_Repeated_Chars").equals("false")) {
      attributeMap.put("nspmMaxRepeatedCharacters", "");
    }

    // The numeric first/last flags and the min/max counts are collected only when Allow_Numeric is
    // "true"; otherwise these keys stay absent, and store leaves those attributes as they are.
    attributeMap.put("nspmNumericCharactersAllowed", getParameter(req, "Allow_Numeric"));
    if (getParameter(req, "Allow_Numeric").equals("true")) {
      // The page option and the stored attribute hold opposite senses, so each is passed through
      // PolicyUtil.reverseLogic; the show methods apply it again on the way back.
      attributeMap.put("nspmNumericAsFirstCharacter", PolicyUtil.reverseLogic(getParameter(req, "Allow_Num_As_First")));
      attributeMap.put("nspmNumericAsLastCharacter", PolicyUtil.reverseLogic(getParameter(req, "Allow_Num_As_Last")));
      attributeMap.put("nspmMinNumericCharacters", getParameter(req, "Min_Number_Chars_Param"));
      attributeMap.put("nspmMaxNumericCharacters", getParameter(req, "Max_Number_Chars_Param"));
    }

    // These checks sit outside the Allow_Numeric branch, so an unchecked limit is still cleared
    // when numeric characters are disallowed.
    if (getParameter(req, "Min_Number_Chars").equals("false")) {
      attributeMap.put("nspmMinNumericCharacters", "");
    }

    if (getParameter(req, "Max_Number_Chars").equals("false")) {
      attributeMap.put("nspmMaxNumericCharacters", "");
    }

    attributeMap.put("nspmCaseSensitive", getParameter(req, "Case_Sensitive"));
    // if nspmCaseSensitive is 'true', then Min/Max Lower Case and Min/Max Upper Case will be configurable
    if (getParameter(req, "Case_Sensitive").equals("true")) {
      // Case-sensitive branch: separate lower and upper case limits come from their own
      // parameters, each cleared when its checkbox is "false".
      attributeMap.put("nspmMinLowerCaseCharacters", getParameter(req, "Min_Lower_Case_Param"));
      attributeMap.put("nspmMaxLowerCaseCharacters", getParameter(req, "Max_Lower_Case_Param"));
      attributeMap.put("nspmMinUpperCaseCharacters", getParameter(req, "Min_Upper_Case_Param"));
      attributeMap.put("nspmMaxUpperCaseCharacters", getParameter(req, "Max_Upper_Case_Param"));

      if (getParameter(req, "Min_Lower_Case").equals("false")) {
        attributeMap.put("nspmMinLowerCaseCharacters", "");
      }
      if (getParameter(req, "Max_Lower_Case").equals("false")) {
        attributeMap.put("nspmMaxLowerCaseCharacters", "");
      }
      if (getParameter(req, "Min_Upper_Case").equals("false")) {
        attributeMap.put("nspmMinUpperCaseCharacters", "");
      }
      if (getParameter(req, "Max_Upper_Case").equals("false")) {
        attributeMap.put("nspmMaxUpperCaseCharacters", "");
      }

      // Clearing these makes store delete them; the case-insensitive branch forces them to "true"
      // instead.
      attributeMap.put("nspmLowerAsFirstCharacter", "");
      attributeMap.put("nspmLowerAsLastCharacter", "");
    } else { // else nspmCaseSensitive is 'false', then Min/Max Alphabetic characters will be configurable
      // so Min/Max Lower Case Characters and Min/Max Upper Case Characters policies will be removed
      attributeMap.put("nspmMinUpperCaseCharacters", "");
      // Case-insensitive branch: the upper case limits and the upper-as-first/last flags are all
      // cleared so store deletes them.
      attributeMap.put("nspmMaxUpperCaseCharacters", "");
      attributeMap.put("nspmUpperAsFirstCharacter", "");
      attributeMap.put("nspmUpperAsLastCharacter", "");

      // The lower case attributes are reused to hold the Min/Max Alphabetic values, the same
      // mapping both show methods read back. For example, Min_Alphabetic=true with
      // Min_Alphabetic_Param=3 stores nspmMinLowerCaseCharacters=3, and an unchecked
      // Min_Alphabetic clears it.
      if (getParameter(req, "Min_Alphabetic").equals("true")) {
        attributeMap.put("nspmMinLowerCaseCharacters", getParameter(req, "Min_Alphabetic_Param"));
      } else {
        attributeMap.put("nspmMinLowerCaseCharacters", "");
      }

      if (getParameter(req, "Max_Alphabetic").equals("true")) {
        attributeMap.put("nspmMaxLowerCaseCharacters", getParameter(req, "Max_Alphabetic_Param"));
      } else {
        attributeMap.put("nspmMaxLowerCaseCharacters", "");
      }

      // lower case allowed as first character when not case sensitive
      attributeMap.put("nspmLowerAsFirstCharacter", "true");
      // lower case allowed as last character when not case sensitive
      attributeMap.put("nspmLowerAsLastCharacter", "true");
    }

    // Same keep-or-clear pattern as the length limits above.
    attributeMap.put("nspmMinUniqueCharacters", getParameter(req, "Min_Unique_Param"));
    if (getParameter(req, "Min_Unique").equals("false")) {
      attributeMap.put("nspmMinUniqueCharacters", "");
    }

    // Day values from the page are converted to seconds by PolicyUtil.convertToSecs before
    // storing. The show methods convert them back with convertToDays, so both directions must stay
    // in step.
    attributeMap.put("Password Expiration Interval", PolicyUtil
        .convertToSecs(getParameter(req, "Expiration_Interval_Param")));
    if (getParameter(req, "Expiration_Interval").equals("false")) {
      attributeMap.put("Password Expiration Interval", "");
    }

    attributeMap.put("nspmMinPasswordLifetime", PolicyUtil.convertToSecs(getParameter(req, "Min_Lifetime_Param")));
    if (getParameter(req, "Min_Lifetime").equals("false")) {
      attributeMap.put("nspmMinPasswordLifetime", "");
    }

    // Stored as given, with no reverse conversion.
    attributeMap.put("Password Unique Required", getParameter(req, "Unique_Required"));

    // pwdInHistory is cleared first whenever the schema supports it and refilled below only in
    // OnListFull mode with uniqueness required. Any other choice therefore deletes the attribute
    // on store.
    if (isPwdInHistoryInSchema()) {
      attributeMap.put("pwdInHistory", "");
    }

    if (getParameter(req, "Unique_Required").equals("true")) {
      // The OnListFull comparison ignores case. The list size is stored as the raw parameter
      // string.
      if (isPwdInHistoryInSchema() && getParameter(req, "PwdHistoryManagement").equalsIgnoreCase("OnListFull")) {
        attributeMap.put("pwdInHistory", getParameter(req, "History_List_Size"));
      }
      // History limit and expiration are collected only when uniqueness is required; otherwise
      // their keys stay absent unless the checkbox checks below clear them.
      attributeMap.put("nspmPasswordHistoryLimit", getParameter(req, "History_Limit_Param"));
      // Converted to seconds like the other durations.
      attributeMap.put("nspmPasswordHistoryExpiration", PolicyUtil.convertToSecs(getParameter(req,
          "History_Expiration_Param")));
    }

    // These run outside the Unique_Required branch, so an unchecked box clears the attribute even
    // when uniqueness is off.
    if (getParameter(req, "History_Limit").equals("false")) {
      attributeMap.put("nspmPasswordHistoryLimit", "");
    }

    if (getParameter(req, "History_Expiration").equals("false")) {
      attributeMap.put("nspmPasswordHistoryExpiration", "");
    }

    // Mirrors the numeric block: flags pass through reverseLogic and counts are collected only
    // when specials are allowed.
    attributeMap.put("nspmSpecialCharactersAllowed", getParameter(req, "Allow_Specials"));
    if (getParameter(req, "Allow_Specials").equals("true")) {
      attributeMap.put("nspmSpecialAsFirstCharacter", PolicyUtil.reverseLogic(getParameter(req, "Special_As_First")));
      attributeMap.put("nspmSpecialAsLastCharacter", PolicyUtil.reverseLogic(getParameter(req, "Special_As_Last")));
      attributeMap.put("nspmMinSpecialCharacters", getParameter(req, "Min_Special_Param"));
      attributeMap.put("nspmMaxSpecialCharacters", getParameter(req, "Max_Special_Param"));
    }

    // Outside the Allow_Specials branch, for the same reason as the numeric limits.
    if (getParameter(req, "Min_Special").equals("false")) {
      attributeMap.put("nspmMinSpecialCharacters", "");
    }

    if (getParameter(req, "Max_Special").equals("false")) {
      attributeMap.put("nspmMaxSpecialCharacters", "");
    }

    // Same non-empty-means-"true" rule as the admin flag, and written only when the schema has
    // pwdInHistory.
    if (isPwdInHistoryInSchema()) {
      String val = getParameter(req, "Allow_Extended");
      if (!SharedUtil.hasString(val)) {
        val = "false";
      } else {
        val = "true";
      }
      attributeMap.put("nspmExtendedCharactersAllowed", val);
    }

    // The exclude list is cleared when the list text is empty or the checkbox is "false" or
    // missing. Otherwise eMFrameUtils.unpack splits the packed value and the entries are rejoined
    // one per line with a trailing newline. For example, entries a and b give "a\nb\n". store
    // writes this text through ExcludeListStreamFactory when the attribute syntax is Stream.
    String enabled = getParameter(req, "Exclude_List");
    String excluded = getParameter(req, "Excluded_Passwords");
    if (excluded.equals("") || enabled.equals("false") || enabled.equals("")) {
      attributeMap.put("nspmExcludeList", "");
    } else {
      String[] excludeList = eMFrameUtils.unpack(excluded, context);
      // A null result from unpack also clears the list.
      if (excludeList != null) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < excludeList.length; i++) {
          sb.append(excludeList[i]).append("\n");
        }
        attributeMap.put("nspmExcludeList", sb.toString());
      } else {
        attributeMap.put("nspmExcludeList", "");
      }
    }

    // Disallowed attributes stay in their packed form here; store unpacks them itself before
    // writing.
    String disAttrs = getParameter(req, "listOfDisallowedAttributes");
    if (SharedUtil.hasString(disAttrs)) {
      attributeMap.put("nspmDisallowedAttributeValues", disAttrs);
    } else {
      attributeMap.put("nspmDisallowedAttributeValues", "");
    }

    return attributeMap;
  }

  /**
   * get the default value for the password policy set
   */
  public Object getDefaultData() {
    // Only these keys get defaults. Attributes missing from the map are left untouched by store,
    // while the empty lower/upper case entries make store delete those attributes. The
    // as-first/as-last defaults pass "false" through reverseLogic, the same conversion getData
    // applies to page options.
    HashMap defaultValuesMap = new HashMap();

    defaultValuesMap.put("Password Allow Change", "true");
    defaultValuesMap.put("Password Minimum Length", "4");
    defaultValuesMap.put("nspmMaximumLength", "12");
    defaultValuesMap.put("nspmNumericCharactersAllowed", "true");
    defaultValuesMap.put("nspmNumericAsFirstCharacter", PolicyUtil.reverseLogic("false"));
    defaultValuesMap.put("nspmNumericAsLastCharacter", PolicyUtil.reverseLogic("false"));
    defaultValuesMap.put("nspmCaseSensitive", "true");
    defaultValuesMap.put("nspmMinLowerCaseCharacters", "");
    defaultValuesMap.put("nspmMaxLowerCaseCharacters", "");
    defaultValuesMap.put("nspmMinUpperCaseCharacters", "");
    defaultValuesMap.put("nspmMaxUpperCaseCharacters", "");
    defaultValuesMap.put("Password Unique Required", "false");
    defaultValuesMap.put("nspmSpecialCharactersAllowed", "true");
    defaultValuesMap.put("nspmSpecialAsFirstCharacter", PolicyUtil.reverseLogic("false"));
    defaultValuesMap.put("nspmSpecialAsLastCharacter", PolicyUtil.reverseLogic("false"));

    return defaultValuesMap;
  }

  /**
   * Set password syntax settings
   *
   * @param obj
   * @param newSyntax
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException
   */
  private void setPasswordSyntaxSetting(NSObject obj, String newSyntax) throws ComponentCreationException,
      NamespaceException, SPIException, UnsupportedEncodingException {
    // When the schema lacks nspmComplexityRules, neither branch below does anything, whichever
    // syntax is requested.
    boolean isMSRuleInSchema = isMSComplexityPolicyInSchema();

    // The match ignores case. Any other syntax value takes the else branch, which removes
    // nspmComplexityRules.
    boolean isUseMS = newSyntax.equalsIgnoreCase(USE_MS_COMPLEXITY_RULE);
    if (isUseMS) {
      // removes the policies, fill nspmComplexityRules
      if (isMSRuleInSchema) {
        // filter attribute replacing 'Use MS complexity policy', will remove these attributes
        String[] filterAttributes = { "Password Minimum Length", "nspmMinLowerCaseCharacters",
            "nspmMaximumLength", "nspmMaxLowerCaseCharacters", "nspmMinUniqueCharacters",
            "nspmNumericCharactersAllowed", "nspmMaxRepeatedCharacters", "nspmNumericAsFirstCharacter",
            "nspmMaxConsecutiveCharacters", "nspmNumericAsLastCharacter", "nspmCaseSensitive",
            "nspmMinNumericCharacters", "nspmMinUpperCaseCharacters", "nspmMaxNumericCharacters",
            "nspmMaxUpperCaseCharacters", "nspmSpecialCharactersAllowed", "nspmSpecialAsFirstCharacter",
            "nspmSpecialAsLastCharacter", "nspmMinSpecialCharacters", "nspmMaxSpecialCharacters"};

        // An existing rule document is kept as it is; the default XML is only added when the
        // attribute is missing.
        if (obj.getAttribute("nspmComplexityRules") == null) {
          SharedDSUtil.addAttribute(obj, "nspmComplexityRules", MS_COMPLEXITY_RULE_XML);
        }

        // Each listed per-rule attribute is deleted so the individual rules do not sit beside the
        // complexity rules. store calls this after writing the map, so any values it just wrote
        // for these attributes are removed again.
        for (int index = 0; index < filterAttributes.length; index++) {
          obj.deleteAttribute(filterAttributes[index]);
        }

      }

    } else {
      // if nspmComplexityRules exists, remove it
      if (isMSRuleInSchema) {
        // Switching away from the complexity syntax drops the rule document but does not restore
        // the per-rule attributes deleted earlier; those come only from the map written by store.
        obj.deleteAttribute("nspmComplexityRules");
      }
    }

  }

  /**
   * Show the password policy it reads the password policy in the hash table and reformat it to the GUI form
   */
  public void show(Properties prop, HashMap hm) throws Exception {

    // false - do not show Min/Max Lower case, Min/Max Upper case
    boolean isCaseSensitive = false;

    // In this overload PasswordSyntax is set to USE_NOVELL whenever complexity is supported,
    // because the map is not inspected for a rule document. The NSObject overload checks the
    // object instead.
    if (isMSComplexityPolicyInSchema()) {
      prop.put("IsComplexityPolicySupported", "true");
      prop.put("PasswordSyntax", USE_NOVELL);
    } else {
      prop.put("IsComplexityPolicySupported", "false");
    }

    // Each entry follows one pattern: a non-empty map value fills the property, and for limits
    // also sets its checkbox to "true". A missing or empty value leaves the properties unset, so
    // prop keeps whatever it already held.
    String sval = (String) hm.get("Password Allow Change");
    if (sval != null && sval.length() > 0) {
      prop.put("Allow_Change", sval);
    }

    // Defaults to "false" when the map has no value, matching getData's handling of an absent
    // checkbox.
    if (isPwdInHistoryInSchema()) {
      sval = (String) hm.get("nspmAdminsDoNotExpirePassword");
      if (!SharedUtil.hasString(sval)) {
        sval = "false";
      }
      prop.put("Admin_DoNotExpire_Pwd", sval);
    }

    // Presence of a value is what ticks the checkbox; there is no separate stored on/off flag.
    sval = (String) hm.get("Password Minimum Length");
    if (sval != null && sval.length() > 0) {
      prop.put("Min_Length_Param", sval);
      prop.put("Min_Length", "true");
    }

    sval = (String) hm.get("nspmMaximumLength");
    if (sval != null && sval.length() > 0) {
      prop.put("Max_Length_Param", sval);
      prop.put("Max_Length", "true");
    }

    sval = (String) hm.get("Login Grace Limit");
    if (sval != null && sval.length() > 0) {
      prop.put("Login_Grace_Limit_Param", sval);
      prop.put("Login_Grace_Limit", "true");
    }

    sval = (String) hm.get("nspmMaxConsecutiveCharacters");
    if (sval != null && sval.length() > 0) {
      prop.put("Max_Consecutive_Chars_Param", sval);
      prop.put("Max_Consecutive_Chars", "true");
    }

    sval = (String) hm.get("nspmMaxRepeatedCharacters");
    if (sval != null && sval.length() > 0) {
      prop.put("Max_Repeated_Chars_Param", sval);
      prop.put("Max_Repeated_Chars", "true");
    }

    sval = (String) hm.get("nspmNumericCharactersAllowed");
    if (sval != null && sval.length() > 0) {
      prop.put("Allow_Numeric", sval);
    }

    // The stored attribute holds the reverse of the page option, so reverseLogic turns it back
    // before display.
    sval = (String) hm.get("nspmNumericAsFirstCharacter");
    if (sval != null && sval.length() > 0) {
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Allow_Num_As_First", sval);
    }

    sval = (String) hm.get("nspmNumericAsLastCharacter");
    if (sval != null && sval.length() > 0) {
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Allow_Num_As_Last", sval);
    }

    sval = (String) hm.get("nspmMinNumericCharacters");
    if (sval != null && sval.length() > 0) {
      prop.put("Min_Number_Chars_Param", sval);
      prop.put("Min_Number_Chars", "true");
    }

    sval = (String) hm.get("nspmMaxNumericCharacters");
    if (sval != null && sval.length() > 0) {
      prop.put("Max_Number_Chars_Param", sval);
      prop.put("Max_Number_Chars", "true");
    }

    sval = (String) hm.get("nspmCaseSensitive");
    if (sval != null && sval.length() > 0) {
      prop.put("Case_Sensitive", sval);
      // if case sensitive is true, show additional policies - Min/Max Lower case and Min/Max Upper case attributes
      if (sval.equalsIgnoreCase("true")) {
        // Remembered so the lower case values are not also shown as alphabetic limits below.
        isCaseSensitive = true;

        sval = (String) hm.get("nspmMinLowerCaseCharacters");
        if (sval != null && sval.length() > 0) {
          prop.put("Min_Lower_Case_Param", sval);
          prop.put("Min_Lower_Case", "true");
        }

        sval = (String) hm.get("nspmMaxLowerCaseCharacters");
        if (sval != null && sval.length() > 0) {
          prop.put("Max_Lower_Case_Param", sval);
          prop.put("Max_Lower_Case", "true");
        }

        sval = (String) hm.get("nspmMinUpperCaseCharacters");
        if (sval != null && sval.length() > 0) {
          prop.put("Min_Upper_Case_Param", sval);
          prop.put("Min_Upper_Case", "true");
        }

        sval = (String) hm.get("nspmMaxUpperCaseCharacters");
        if (sval != null && sval.length() > 0) {
          prop.put("Max_Upper_Case_Param", sval);
          prop.put("Max_Upper_Case", "true");
        }
      }
    }

    // Without case sensitivity, the lower case attributes are shown as the Min/Max Alphabetic
    // options, matching how getData stores them. This covers a missing or empty nspmCaseSensitive
    // as well as any value other than "true".
    if (!isCaseSensitive) {
      // map nspmMinLowerCaseCharacter and nspmMaxLowerCaseCharacter to show the initial value
      // for Min/Max Alphabetic when not case sensitive.
      sval = (String) hm.get("nspmMinLowerCaseCharacters");
      if (sval != null && sval.length() > 0) {
        prop.put("Min_Alphabetic_Param", sval);
        prop.put("Min_Alphabetic", "true");
      }

      sval = (String) hm.get("nspmMaxLowerCaseCharacters");
      if (sval != null && sval.length() > 0) {
        prop.put("Max_Alphabetic_Param", sval);
        prop.put("Max_Alphabetic", "true");
      }
    }

    sval = (String) hm.get("nspmMinUniqueCharacters");
    if (sval != null && sval.length() > 0) {
      prop.put("Min_Unique_Param", sval);
      prop.put("Min_Unique", "true");
    }

    sval = (String) hm.get("Password Expiration Interval");
    if (sval != null && sval.length() > 0) {
      // Stored seconds are shown as days via PolicyUtil.convertToDays, the reverse of getData's
      // convertToSecs.
      prop.put("Expiration_Interval_Param", PolicyUtil.convertToDays(sval));
      prop.put("Expiration_Interval", "true");
    }

    sval = (String) hm.get("nspmMinPasswordLifetime");
    if (sval != null && sval.length() > 0) {
      prop.put("Min_Lifetime_Param", PolicyUtil.convertToDays(sval));
      prop.put("Min_Lifetime", "true");
    }

    sval = (String) hm.get("Password Unique Required");
    if (sval != null && sval.length() > 0) {
      prop.put("Unique_Required", sval);
    }

    sval = (String) hm.get("nspmPasswordHistoryLimit");
    if (sval != null && sval.length() > 0) {
      prop.put("History_Limit_Param", sval);
      prop.put("History_Limit", "true");
    }

    sval = (String) hm.get("nspmPasswordHistoryExpiration");
    if (sval != null && sval.length() > 0) {
      prop.put("History_Expiration_Param", PolicyUtil.convertToDays(sval));
      prop.put("History_Expiration", "true");
    }

    // When pwdInHistory has a value, history-list mode takes over. The limit and expiration
    // properties filled just above are overwritten with unchecked and empty, so the page shows
    // only the list size.
    if (isPwdInHistoryInSchema()) {
      prop.put("PwdInHistorySupported", "true");
      sval = (String) hm.get("pwdInHistory");
      if (sval != null && sval.length() > 0) {
        prop.put("History_List_Size", sval);
        prop.put("History_Limit", "false");
        prop.put("History_Limit_Param", "");
        prop.put("History_Expiration", "false");
        prop.put("History_Expiration_Param", "");
      }
    } else {
      prop.put("PwdInHistorySupported", "false");
    }

    sval = (String) hm.get("nspmSpecialCharactersAllowed");
    if (sval != null && sval.length() > 0) {
      prop.put("Allow_Specials", sval);
    }

    sval = (String) hm.get("nspmSpecialAsFirstCharacter");
    if (sval != null && sval.length() > 0) {
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Special_As_First", sval);
    }

    sval = (String) hm.get("nspmSpecialAsLastCharacter");
    if (sval != null && sval.length() > 0) {
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Special_As_Last", sval);
    }

    sval = (String) hm.get("nspmMinSpecialCharacters");
    if (sval != null && sval.length() > 0) {
      prop.put("Min_Special_Param", sval);
      prop.put("Min_Special", "true");
    }

    sval = (String) hm.get("nspmMaxSpecialCharacters");
    if (sval != null && sval.length() > 0) {
      prop.put("Max_Special_Param", sval);
      prop.put("Max_Special", "true");
    }

    // Extended characters default to "true" when absent, unlike the admin flag, which defaults to
    // "false".
    if (isPwdInHistoryInSchema()) {
      sval = (String) hm.get("nspmExtendedCharactersAllowed");
      if (!SharedUtil.hasString(sval)) {
        sval = "true";
      }
      prop.put("Allow_Extended", sval);
    }

    // The stored newline-separated text is split by PolicyUtil.readStreamAttr and repacked with
    // eMFrameUtils.pack, the reverse of getData. If the map has no value, Exclude_List is left
    // unset here.
    sval = (String) hm.get("nspmExcludeList");
    if (sval != null && sval.length() > 0) {
      String[] excludeList = PolicyUtil.readStreamAttr(sval);
      if (excludeList != null) {
        prop.put("Excluded_Passwords", eMFrameUtils.pack(excludeList, context));
        prop.put("Exclude_List", "true");
      } else {
        prop.put("Exclude_List", "false");
      }
    }

    // The map already holds the packed form, so it is passed to the page unchanged.
    sval = (String) hm.get("nspmDisallowedAttributeValues");
    if (SharedUtil.hasString(sval)) {
      prop.put("listOfDisallowedAttributes", sval);
    } else {
      prop.put("listOfDisallowedAttributes", "");
    }

    // The candidate list is built from the NDSNamespace API object obtained through the task's
    // authentication broker and then serialized to XML text for the page.
    prop.put("listOfPotentialDisallowedAttributes", SharedXMLUtil.serializeXMLDocument(PolicyUtil
        .getListOfPotentialDisallowedAttributes((ObjectEntry) context.getAuthenticationBroker().getAPIObject(
            "NDSNamespace")), true, false));
  }

  /**
   * Show the password Rules. It reads the password rules in NSObject and reformat it to the GUI form
   */
  public void show(Properties prop, NSObject obj) throws Exception {

    // false - do not show Min/Max Lower case, Min/Max Upper case
    boolean isCaseSensitive = false;

    // Here PasswordSyntax reflects whether the object already has a complexity policy, as judged
    // by PolicyUtil.isMSComplexityPolicyConfigured.
    if (isMSComplexityPolicyInSchema()) {
      prop.put("IsComplexityPolicySupported", "true");
      if (PolicyUtil.isMSComplexityPolicyConfigured(obj)) {
        prop.put("PasswordSyntax", USE_MS_COMPLEXITY_RULE);
      } else {
        prop.put("PasswordSyntax", USE_NOVELL);
      }
    } else {
      prop.put("IsComplexityPolicySupported", "false");
    }

    // Each read below takes only the first value component of an attribute, converted with
    // toString; any further values are ignored.
    ObjectAttribute objAttr;
    String sval;

    objAttr = obj.getAttribute("Password Allow Change");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Allow_Change", sval);
    }

    // Starts from "false" so the page gets a value even when the attribute is absent.
    if (isPwdInHistoryInSchema()) {
      sval = "false";
      objAttr = obj.getAttribute("nspmAdminsDoNotExpirePassword");
      if (objAttr != null) {
        sval = objAttr.getValueComponents().nextElement().toString();
      }
      prop.put("Admin_DoNotExpire_Pwd", sval);
    }

    objAttr = obj.getAttribute("Password Minimum Length");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Min_Length_Param", sval);
      prop.put("Min_Length", "true");
    }

    objAttr = obj.getAttribute("nspmMaximumLength");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Max_Length_Param", sval);
      prop.put("Max_Length", "true");
    }

    objAttr = obj.getAttribute("Login Grace Limit");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Login_Grace_Limit_Param", sval);
      prop.put("Login_Grace_Limit", "true");
    }

    objAttr = obj.getAttribute("nspmMaxConsecutiveCharacters");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Max_Consecutive_Chars_Param", sval);
      prop.put("Max_Consecutive_Chars", "true");
    }

    objAttr = obj.getAttribute("nspmMaxRepeatedCharacters");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Max_Repeated_Chars_Param", sval);
      prop.put("Max_Repeated_Chars", "true");
    }

    objAttr = obj.getAttribute("nspmNumericCharactersAllowed");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Allow_Numeric", sval);
    }

    objAttr = obj.getAttribute("nspmNumericAsFirstCharacter");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Allow_Num_As_First", sval);
    }

    objAttr = obj.getAttribute("nspmNumericAsLastCharacter");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Allow_Num_As_Last", sval);
    }

    objAttr = obj.getAttribute("nspmMinNumericCharacters");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Min_Number_Chars_Param", sval);
      prop.put("Min_Number_Chars", "true");
    }

    objAttr = obj.getAttribute("nspmMaxNumericCharacters");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Max_Number_Chars_Param", sval);
      prop.put("Max_Number_Chars", "true");
    }

    objAttr = obj.getAttribute("nspmCaseSensitive");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Case_Sensitive", sval);
      // if case sensitive is true, show additional policies - Min/Max Lower case and Min/Max Upper case attributes
      if (sval.equalsIgnoreCase("true")) {
        isCaseSensitive = true;

        objAttr = obj.getAttribute("nspmMinLowerCaseCharacters");
        if (objAttr != null) {
          sval = objAttr.getValueComponents().nextElement().toString();
          prop.put("Min_Lower_Case_Param", sval);
          prop.put("Min_Lower_Case", "true");
        }

        objAttr = obj.getAttribute("nspmMaxLowerCaseCharacters");
        if (objAttr != null) {
          sval = objAttr.getValueComponents().nextElement().toString();
          prop.put("Max_Lower_Case_Param", sval);
          prop.put("Max_Lower_Case", "true");
        }

        objAttr = obj.getAttribute("nspmMinUpperCaseCharacters");
        if (objAttr != null) {
          sval = objAttr.getValueComponents().nextElement().toString();
          prop.put("Min_Upper_Case_Param", sval);
          prop.put("Min_Upper_Case", "true");
        }

        objAttr = obj.getAttribute("nspmMaxUpperCaseCharacters");
        if (objAttr != null) {
          sval = objAttr.getValueComponents().nextElement().toString();
          prop.put("Max_Upper_Case_Param", sval);
          prop.put("Max_Upper_Case", "true");
        }
      }
    }

    if (!isCaseSensitive) {
      // map nspmMinLowerCaseCharacter and nspmMaxLowerCaseCharacter to show the initial value
      // for Min/Max Alphabetic when not case sensitive.
      objAttr = obj.getAttribute("nspmMinLowerCaseCharacters");
      if (objAttr != null) {
        sval = objAttr.getValueComponents().nextElement().toString();
        prop.put("Min_Alphabetic_Param", sval);
        prop.put("Min_Alphabetic", "true");
      }

      objAttr = obj.getAttribute("nspmMaxLowerCaseCharacters");
      if (objAttr != null) {
        sval = objAttr.getValueComponents().nextElement().toString();
        prop.put("Max_Alphabetic_Param", sval);
        prop.put("Max_Alphabetic", "true");
      }
    }

    objAttr = obj.getAttribute("nspmMinUniqueCharacters");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Min_Unique_Param", sval);
      prop.put("Min_Unique", "true");
    }

    objAttr = obj.getAttribute("Password Expiration Interval");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Expiration_Interval_Param", PolicyUtil.convertToDays(sval));
      prop.put("Expiration_Interval", "true");
    }

    objAttr = obj.getAttribute("nspmMinPasswordLifetime");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Min_Lifetime_Param", PolicyUtil.convertToDays(sval));
      prop.put("Min_Lifetime", "true");
    }

    objAttr = obj.getAttribute("Password Unique Required");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Unique_Required", sval);
    }

    // History properties are reset to empty first, so a missing attribute clears any earlier value
    // in prop. Most entries above instead leave prop untouched when the attribute is absent.
    prop.put("History_Limit_Param", "");
    objAttr = obj.getAttribute("nspmPasswordHistoryLimit");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("History_Limit_Param", sval);
      prop.put("History_Limit", "true");
    }

    prop.put("History_Expiration_Param", "");
    objAttr = obj.getAttribute("nspmPasswordHistoryExpiration");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("History_Expiration_Param", PolicyUtil.convertToDays(sval));
      prop.put("History_Expiration", "true");
    }

    // List size is reset first, then a present pwdInHistory overrides the limit and expiration
    // shown above, as in the map overload.
    if (isPwdInHistoryInSchema()) {
      prop.put("PwdInHistorySupported", "true");
      prop.put("History_List_Size", "");
      objAttr = obj.getAttribute("pwdInHistory");
      if (objAttr != null) {
        sval = objAttr.getValueComponents().nextElement().toString();
        prop.put("History_List_Size", sval);
        prop.put("History_Limit", "false");
        prop.put("History_Limit_Param", "");
        prop.put("History_Expiration", "false");
        prop.put("History_Expiration_Param", "");
      }
    } else {
      prop.put("PwdInHistorySupported", "false");
    }

    objAttr = obj.getAttribute("nspmSpecialCharactersAllowed");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Allow_Specials", sval);
    }

    objAttr = obj.getAttribute("nspmSpecialAsFirstCharacter");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Special_As_First", sval);
    }

    objAttr = obj.getAttribute("nspmSpecialAsLastCharacter");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      sval = PolicyUtil.reverseLogic(sval);
      prop.put("Special_As_Last", sval);
    }

    objAttr = obj.getAttribute("nspmMinSpecialCharacters");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Min_Special_Param", sval);
      prop.put("Min_Special", "true");
    }

    objAttr = obj.getAttribute("nspmMaxSpecialCharacters");
    if (objAttr != null) {
      sval = objAttr.getValueComponents().nextElement().toString();
      prop.put("Max_Special_Param", sval);
      prop.put("Max_Special", "true");
    }

    // Extended characters default to "true" when the attribute is absent.
    if (isPwdInHistoryInSchema()) {
      sval = "true";
      objAttr = obj.getAttribute("nspmExtendedCharactersAllowed");
      if (objAttr != null) {
        sval = objAttr.getValueComponents().nextElement().toString();
      }
      prop.put("Allow_Extended", sval);
    }

    // Unlike the map overload, a missing exclude list explicitly sets Exclude_List to "false".
    // Here readStreamAttr takes the attribute itself rather than a string.
    objAttr = obj.getAttribute("nspmExcludeList");
    if (objAttr != null) {
      String[] excludeList = PolicyUtil.readStreamAttr(objAttr);
      if (excludeList != null) {
        prop.put("Excluded_Passwords", eMFrameUtils.pack(excludeList, context));
        prop.put("Exclude_List", "true");
      } else {
        prop.put("Exclude_List", "false");
      }
    } else {
      prop.put("Exclude_List", "false");
    }

    // The names read from the attribute are packed for the page; the map overload instead passes
    // its already packed string through.
    String[] names = SharedDSUtil.getCEStringsFromAttribute(obj, "nspmDisallowedAttributeValues");
    if (names.length > 0) {
      prop.put("listOfDisallowedAttributes", eMFrameUtils.pack(names, context));
    } else {
      prop.put("listOfDisallowedAttributes", "");
    }

    // The candidate list comes from the object's own entry rather than from the broker used by the
    // map overload.
    prop.put("listOfPotentialDisallowedAttributes", SharedXMLUtil.serializeXMLDocument(PolicyUtil
        .getListOfPotentialDisallowedAttributes(obj.getObjectEntry()), true, false));
  }

  /**
   * Get parameter from the task panel. If the parameter do not exist, a blank String is returned.
   *
   * @param request
   * @param key access key to return value corresponding to key
   */
  private String getParameter(HttpServletRequest request, String key) {
    // Turning null into "" lets callers chain equals checks without null tests. It also means
    // getData treats a missing checkbox like an unset one, not like "false".
    String value = request.getParameter(key);
    if (value == null) {
      value = "";
    }
    return value;
  }

  /**
   * Check if nspmComplexityRules defined
   *
   * @return true nspmComplexityRules defined, otherwise nspmComplexityRules not in the schema
   */
  private boolean isMSComplexityPolicyInSchema() {
    // Both schema checks are run again on each call; no result is cached in this class.
    return PolicyUtil.isMSComplexityPolicyInSchema(context);
  }

  /**
   * Check if pwdInHistory attribute defined
   *
   * @return true pwdInHistory defined, otherwise not in the schema
   */
  private boolean isPwdInHistoryInSchema() {
    return PolicyUtil.isPwdInHistoryInSchema(context);
  }

  /**
   * Store the filled data in GUI form into the NSObject
   */
  public void store(NSObject obj, HashMap hm) throws ComponentCreationException, NamespaceException,
      SnapinVetoException, SPIException, UnsupportedEncodingException {
    // Keys are processed in HashMap iteration order, so each attribute is handled on its own. The
    // syntax setting is held back in newPwdSyntax and applied only after the loop, which lets it
    // delete per-rule attributes the loop has just written.
    String newPwdSyntax = null;

    Set keys = hm.keySet();

    ObjectEntry entry = obj.getObjectEntry();
    // The namespace is needed to look up attribute definitions for attributes not yet present on
    // the object.
    NDSNamespace ns = (NDSNamespace) entry.getObjectType().getNamespace();

    Iterator it = keys.iterator();

    while (it.hasNext()) {
      String attrName = (String) it.next();
      // PasswordSyntax is ignored unless the schema supports nspmComplexityRules; newPwdSyntax
      // then stays null and setPasswordSyntaxSetting is skipped.
      if (attrName.equalsIgnoreCase("PasswordSyntax")) {
        if (isMSComplexityPolicyInSchema()) {
          newPwdSyntax = (String) hm.get(attrName);
        }
      } else if (attrName.equalsIgnoreCase("nspmDisallowedAttributeValues")) {
        // A packed list is unpacked and handed to SharedDSUtil.updateCEStringsAttribute; an empty
        // one deletes the attribute.
        String disAttrs = (String) hm.get(attrName);
        if (SharedUtil.hasString(disAttrs)) {
          SharedDSUtil.updateCEStringsAttribute(obj, eMFrameUtils.unpack(disAttrs, context),
              attrName);
        } else {
          // no DA's so delete this attr since it is empty
          obj.deleteAttribute(attrName);
        }
      } else {
        // Three cases for ordinary attributes. Absent with a value creates the attribute, present
        // with a value replaces its first value component, and present with "" deletes it. Absent
        // with "" does nothing.
        String attrValue = (String) hm.get(attrName);
        ObjectAttribute objAttr = obj.getAttribute(attrName);
        if (objAttr == null && !attrValue.equals("")) {

          // The syntax of the attribute definition decides how the value is built. Stream
          // attributes, such as the newline-joined exclude list, are wrapped in an
          // ExcludeListStreamFactory, while any other syntax takes the string directly.
          AttributeDefinition attrDef = ns.getAttributeDefinition(entry, attrName);

          NDSSyntax sx = (NDSSyntax) attrDef.getSyntax();

          ValueComponent vc;

          if (sx.getName().equals("Stream"))
            vc = sx.createValueComponent(new ExcludeListStreamFactory(attrValue));
          else
            vc = sx.createValueComponent(attrValue);

          objAttr = new ObjectAttribute(attrDef);
          objAttr.addComponent(vc);
          obj.addAttribute(objAttr);
        } else if (objAttr != null && !attrValue.equals("")) {
          // Only the first existing value component is replaced; any further values of a
          // multi-valued attribute stay as they were.
          Enumeration e = objAttr.getValueComponents();
          ValueComponent vc1 = (ValueComponent) e.nextElement();

          NDSSyntax sx1 = (NDSSyntax) objAttr.getAttributeDefinition().getSyntax();

          ValueComponent vc;

          if (sx1.getName().equals("Stream"))
            vc = sx1.createValueComponent(new ExcludeListStreamFactory(attrValue));
          else
            vc = sx1.createValueComponent(attrValue);

          objAttr.replaceComponent(vc1, vc);
        } else if (objAttr != null && attrValue.equals("")) {
          obj.deleteAttribute(attrName);
        }
      }
    }
    // set nspmComplexityRules if newPwdSyntax is not null; otherwise do nothing.
    if (SharedUtil.hasString(newPwdSyntax)) {
      // Receives the raw submitted value; the case-insensitive comparison with
      // USE_MS_COMPLEXITY_RULE happens inside.
      setPasswordSyntaxSetting(obj, newPwdSyntax);
    }
  }
}
