/*
 * Converts password policy settings between three forms: the policy form's request parameters, a
 * HashMap of String values keyed by directory attribute name, and the attributes of a directory
 * NSObject. getData builds the map from the request, and merges it with the stored options word
 * when an NSObject is given. getDefaultData gives the map for a new policy, show fills the form
 * Properties and request attributes from either an NSObject or a map, and store writes a map back
 * onto an NSObject. The form's checkbox choices travel as bits of nspmConfigurationOptions, which
 * getOptions packs and setOptions unpacks.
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
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.admin.sharedcontentv1.SharedXMLUtil;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class ConfigMap {

   /**
    * Panel state built from the task context; it supplies the task context, the directory login
    * used for the OS type filter, and the pending nspmPasswordACL value.
    */
   private PwdPanelInfo m_pi = null;

   public ConfigMap(TaskContext tc) {
      m_pi = PwdPanelInfo.buildPanelInfo(tc);
   }

   /**
    * Builds the attribute map for an existing policy. The options word merges the form checkboxes
    * into the value stored on ns, so bits this form does not control survive. The ACL entry comes
    * from the panel info, not the request, and is added only when the schema has the password ACL
    * attribute.
    */
   public Object getData(HttpServletRequest request, NSObject ns) {
      int nOptions = getOptions(request, ns);

      HashMap hMap = new HashMap();

      hMap.put("nspmConfigurationOptions", Integer.toString(nOptions));
      String bVerify = PolicyUtil.getParameter(request,"login_Verify");
      // Any login_Verify value other than "true" is stored as "false".
      if (bVerify.equals("true")) {
         hMap.put("nsimPwdRuleEnforcement", "true");
      } else {
         hMap.put("nsimPwdRuleEnforcement", "false");
      }
      if (PolicyUtil.isPwdACLInSchema(m_pi.m_taskContext)) {
         String aclParms = m_pi.get("nspmPasswordACL");
         if (!SharedUtil.hasString(aclParms)) {
            aclParms = "";
         }
         // Set even if aclParms is blank.
         hMap.put("nspmPasswordACL", aclParms);
      }

      return hMap;
   }

   /**
    * Works like the other getData but for a policy not yet in the directory: the options word
    * starts from zero, so only bits set by the form can appear.
    */
   public Object getData(HttpServletRequest request) {
      int nOptions = getOptions(request);

      HashMap hMap = new HashMap();

      hMap.put("nspmConfigurationOptions", Integer.toString(nOptions));
      String bVerify = PolicyUtil.getParameter(request,"login_Verify");
      if (bVerify.equals("true")) {
         hMap.put("nsimPwdRuleEnforcement", "true");
      } else {
         hMap.put("nsimPwdRuleEnforcement", "false");
      }
      if (PolicyUtil.isPwdACLInSchema(m_pi.m_taskContext)) {
         String aclParms = m_pi.get("nspmPasswordACL");
         if (!SharedUtil.hasString(aclParms)) {
            aclParms = "";
         }
         // Set even if aclParms is blank.
         hMap.put("nspmPasswordACL", aclParms);
      }

      return hMap;
   }

   // Get default data to create the policy
   public Object getDefaultData() {
      // The default options word is 4+16+64+256+512 = 852. No ACL entry is added, so store leaves
      // the ACL untouched when given this map.
      HashMap hMap = new HashMap();

      hMap.put("nspmConfigurationOptions", Integer.toString(getDefaultOptions()));
      hMap.put("nsimPwdRuleEnforcement", "false");

      return hMap;
   }

   /**
    * Fills the form from a stored policy, reading only the first value of each attribute. A
    * missing attribute leaves its form fields unset rather than "false". PwdACLInSchema is always
    * set on the request; OSTypeFilter and PwdACLData, which holds the ACL list serialized as XML,
    * are set only when the schema has the ACL attribute.
    */
   public void show(Properties p, HttpServletRequest request, NSObject ns) throws Exception {
      ObjectAttribute attr;
      attr = ns.getAttribute("nspmConfigurationOptions");
      if (attr != null) {
         Enumeration e = attr.getValueComponents();
         setOptions(p, e.nextElement().toString());
      }

      attr = ns.getAttribute("nsimPwdRuleEnforcement");
      if (attr != null) {
         Enumeration e = attr.getValueComponents();
         String bVerify = e.nextElement().toString();
         if (bVerify.equals("true")) {
            p.put("login_Verify", bVerify);
         } else {
            p.put("login_Verify", "false");
         }
      }

      String pwdACLInSchema = "false";
      if (PolicyUtil.isPwdACLInSchema(m_pi.m_taskContext)) {
         pwdACLInSchema = "true";
         String filter = PolicyUtil.getPwdACLOSTypeFilter(m_pi.m_ndsLogin.m_ndsNS, m_pi.m_ndsLogin.m_ndsTreeOE);
         request.setAttribute("OSTypeFilter", filter);
         PwdACL pwdACL = new PwdACL();
         pwdACL.readList(ns);
         Document aclDoc = pwdACL.getListAsXMLDocument();
         String aclXML = SharedXMLUtil.serializeXMLDocument(aclDoc, false, false);
         request.setAttribute("PwdACLData", aclXML);
      }
      request.setAttribute("PwdACLInSchema", pwdACLInSchema);
   }

   /**
    * Works like the NSObject form but reads from a map such as the one getData builds, so a policy
    * still being edited can be shown. The ACL list comes from the packed nspmPasswordACL string;
    * when that string is empty or missing, the PwdACL is serialized without setList being called.
    */
   public void show(Properties p, HttpServletRequest request, HashMap hmap) throws Exception {
      String szVal;
      szVal = (String)hmap.get("nspmConfigurationOptions");
      if (szVal != null) {
         setOptions(p, szVal);
      }

      szVal = (String)hmap.get("nsimPwdRuleEnforcement");
      if (szVal != null) {
         if (szVal.equals("true")) {
            p.put("login_Verify", szVal);
         } else {
            p.put("login_Verify", "false");
         }
      }

      String pwdACLInSchema = "false";
      if (PolicyUtil.isPwdACLInSchema(m_pi.m_taskContext)) {
         pwdACLInSchema = "true";
         String filter = PolicyUtil.getPwdACLOSTypeFilter(m_pi.m_ndsLogin.m_ndsNS, m_pi.m_ndsLogin.m_ndsTreeOE);
         request.setAttribute("OSTypeFilter", filter);
         PwdACL pwdACL = new PwdACL();
         String szAcls = (String)hmap.get("nspmPasswordACL");
         if (SharedUtil.hasString(szAcls)) {
            // ACL list is held as an eMFrame packed string
            pwdACL.setList(eMFrameUtils.unpack(szAcls, m_pi.m_taskContext));
         }
         Document aclDoc = pwdACL.getListAsXMLDocument();
         String aclXML = SharedXMLUtil.serializeXMLDocument(aclDoc, false, false);
         request.setAttribute("PwdACLData", aclXML);
      }
      request.setAttribute("PwdACLInSchema", pwdACLInSchema);
   }

   /**
    * Packs the checkbox parameters into the options word, starting from the stored value so that
    * bits with no checkbox here (8, 128, and 1024 and up) keep their stored state. A bit is added
    * only when clear and subtracted only when set, which sets or clears it without carrying into
    * other bits. sync_NDS and sync_Simple are inverted: their bits mean sync is off. Example: a
    * stored value of 9, with sync_NDS and sync_Simple "true" and every other parameter not "true",
    * gives 9-1 = 8.
    */
   private int getOptions(HttpServletRequest request, NSObject ns) {
      int nOptions = 0;
      String strTemp = "0";

      ObjectAttribute attr = ns.getAttribute("nspmConfigurationOptions");

      if (attr != null) {
         Enumeration e = attr.getValueComponents();
         strTemp = e.nextElement().toString();
      }

      // A missing attribute parses as 0, and a non-numeric stored value throws
      // NumberFormatException.
      nOptions = Integer.parseInt(strTemp);

      if (PolicyUtil.getParameter(request,"remove_NDS").equals("true")) {
         if ((nOptions & 1) != 1) {
            nOptions++;
         }
      } else {
         if ((nOptions & 1) == 1) {
            nOptions--;
         }
      }

      if (PolicyUtil.getParameter(request,"sync_NDS").equals("false")) {
         if ((nOptions & 2) != 2) {
            nOptions = nOptions + 2;
         }
      } else {
         if ((nOptions & 2) == 2) {
            nOptions = nOptions - 2;
         }
      }

      if (PolicyUtil.getParameter(request,"sync_Simple").equals("false")) {
         if ((nOptions & 4) != 4) {
            nOptions = nOptions + 4;
         }
      } else {
         if ((nOptions & 4) == 4) {
            nOptions = nOptions - 4;
         }
      }

      if (PolicyUtil.getParameter(request,"self_Retrieval").equals("true")) {
         if ((nOptions & 16) != 16) {
            nOptions = nOptions + 16;
         }
      } else {
         if ((nOptions & 16) == 16) {
            nOptions = nOptions - 16;
         }
      }

      if (PolicyUtil.getParameter(request,"admin_Retrieval").equals("true")) {
         if ((nOptions & 32) != 32) {
            nOptions = nOptions + 32;
         }
      } else {
         if ((nOptions & 32) == 32) {
            nOptions = nOptions - 32;
         }
      }

      if (PolicyUtil.getParameter(request,"agent_Retrieval").equals("true")) {
         if ((nOptions & 64) != 64) {
            nOptions = nOptions + 64;
         }
      } else {
         if ((nOptions & 64) == 64) {
            nOptions = nOptions - 64;
         }
      }

      if (PolicyUtil.getParameter(request,"enable_UP").equals("true")) {
         if ((nOptions & 256) != 256) {
            nOptions = nOptions + 256;
         }
      } else {
         if ((nOptions & 256) == 256) {
            nOptions = nOptions - 256;
         }
      }

      if (PolicyUtil.getParameter(request,"enable_Policy").equals("true")) {
         if ((nOptions & 512) != 512) {
            nOptions = nOptions + 512;
         }
      } else {
         if ((nOptions & 512) == 512) {
            nOptions = nOptions - 512;
         }
      }
      return nOptions;
   }

   /**
    * Packs the same eight bits, but starting from zero. Example: remove_NDS and enable_UP "true",
    * sync_NDS and sync_Simple "true", and the rest not "true" gives 1+256 = 257.
    */
   private int getOptions(HttpServletRequest request) {
      int nOptions = 0;

      if (PolicyUtil.getParameter(request,"remove_NDS").equals("true")) {
         if ((nOptions & 1) != 1) {
            nOptions++;
         }
      } else {
         if ((nOptions & 1) == 1) {
            nOptions--;
         }
      }

      if (PolicyUtil.getParameter(request,"sync_NDS").equals("false")) {
         if ((nOptions & 2) != 2) {
            nOptions = nOptions + 2;
         }
      } else {
         if ((nOptions & 2) == 2) {
            nOptions = nOptions - 2;
         }
      }

      if (PolicyUtil.getParameter(request,"sync_Simple").equals("false")) {
         if ((nOptions & 4) != 4) {
            nOptions = nOptions + 4;
         }
      } else {
         if ((nOptions & 4) == 4) {
            nOptions = nOptions - 4;
         }
      }

      if (PolicyUtil.getParameter(request,"self_Retrieval").equals("true")) {
         if ((nOptions & 16) != 16) {
            nOptions = nOptions + 16;
         }
      } else {
         if ((nOptions & 16) == 16) {
            nOptions = nOptions - 16;
         }
      }

      if (PolicyUtil.getParameter(request,"admin_Retrieval").equals("true")) {
         if ((nOptions & 32) != 32) {
            nOptions = nOptions + 32;
         }
      } else {
         if ((nOptions & 32) == 32) {
            nOptions = nOptions - 32;
         }
      }

      if (PolicyUtil.getParameter(request,"agent_Retrieval").equals("true")) {
         if ((nOptions & 64) != 64) {
            nOptions = nOptions + 64;
         }
      } else {
         if ((nOptions & 64) == 64) {
            nOptions = nOptions - 64;
         }
      }

      if (PolicyUtil.getParameter(request,"enable_UP").equals("true")) {
         if ((nOptions & 256) != 256) {
            nOptions = nOptions + 256;
         }
      } else {
         if ((nOptions & 256) == 256) {
            nOptions = nOptions - 256;
         }
      }

      if (PolicyUtil.getParameter(request,"enable_Policy").equals("true")) {
         if ((nOptions & 512) != 512) {
            nOptions = nOptions + 512;
         }
      } else {
         if ((nOptions & 512) == 512) {
            nOptions = nOptions - 512;
         }
      }
      return nOptions;
   }

   private int getDefaultOptions() {
      // The sum is 852. Bits 1, 2 and 32 stay clear, so remove_NDS and admin retrieval are off and
      // NDS password sync is on.
      int nOptions = 0;

                        // Do not sync simple passwords
      nOptions = nOptions + 4;
                        // Self retrieval allowed
      nOptions = nOptions + 16;
                        // Agent retrieval allowed
      nOptions = nOptions + 64;
                        // Enforce with Universal Password
      nOptions = nOptions + 256;
                        // Enforce with Password Policy
      nOptions = nOptions + 512;

      return nOptions;
   }

   /**
    * Unpacks the options word into "true"/"false" form fields, undoing the sync inversion. When
    * the 256 bit is clear, only enable_UP is written and the method returns, so the other fields
    * keep whatever p already held. Example: 852 gives enable_UP true, remove_NDS false, sync_NDS
    * true, sync_Simple false, self true, admin false, agent true and enable_Policy true.
    */
   private void setOptions(Properties p, String strTemp) {
      int nOptions = Integer.parseInt(strTemp);

      if ((nOptions & 256) == 256) {
         p.put("enable_UP", "true");
      } else {
         p.put("enable_UP", "false");
         return;
      }
      if ((nOptions & 1) == 1) {
         p.put("remove_NDS", "true");
      } else {
         p.put("remove_NDS", "false");
      }
      if ((nOptions & 2) == 2) {
         p.put("sync_NDS", "false");
      } else {
         p.put("sync_NDS", "true");
      }
      if ((nOptions & 4) == 4) {
         p.put("sync_Simple", "false");
      } else {
         p.put("sync_Simple", "true");
      }
      if ((nOptions & 16) == 16) {
         p.put("self_Retrieval", "true");
      } else {
         p.put("self_Retrieval", "false");
      }
      if ((nOptions & 32) == 32) {
         p.put("admin_Retrieval", "true");
      } else {
         p.put("admin_Retrieval", "false");
      }
      if ((nOptions & 64) == 64) {
         p.put("agent_Retrieval", "true");
      } else {
         p.put("agent_Retrieval", "false");
      }
      if ((nOptions & 512) == 512) {
         p.put("enable_Policy", "true");
      } else {
         p.put("enable_Policy", "false");
      }
   }

   /**
    * Writes each map entry onto ns in memory; CreatePolicy persists the result afterwards with
    * nsNDS.update. Values must be Strings. The nspmPasswordACL key, matched ignoring case, is
    * unpacked and written through PwdACL, and a blank value writes a PwdACL with no list set. For
    * any other key, a non-empty value either creates the attribute with one value built by its
    * syntax or replaces its first value. An empty value deletes an existing attribute, and does
    * nothing for a missing one.
    */
   public void store(NSObject ns, HashMap p) throws NamespaceException, SPIException, SnapinVetoException, ComponentCreationException {
      Set keys = p.keySet();
      String value;
      AttributeDefinition attrDef;
      ObjectEntry objEntry = ns.getObjectEntry();

      ValueComponent vc;
      // The cast requires ns to live in an NDS namespace, which supplies the attribute definitions
      // for new attributes.
      NDSNamespace nsNDS = (NDSNamespace)objEntry.getObjectType().getNamespace();
      for (String szAttr : (Set<String>) keys) {
         if (szAttr.equalsIgnoreCase("nspmPasswordACL")) {
            PwdACL pwdACL = new PwdACL();
            String szAcls = (String)p.get("nspmPasswordACL");
            if (SharedUtil.hasString(szAcls)) {
               // ACL list is held as an eMFrame packed string
               pwdACL.setList(eMFrameUtils.unpack(szAcls, m_pi.m_taskContext));
            }
            pwdACL.writeList(ns);
         } else {
            value = (String)p.get(szAttr);
            ObjectAttribute attr = ns.getAttribute(szAttr);
            if ((attr == null) && (!value.equals(""))) {
               attrDef = nsNDS.getAttributeDefinition(objEntry, szAttr);
               vc = ((NDSSyntax)attrDef.getSyntax()).createValueComponent(value);
               attr = new ObjectAttribute(attrDef);
               attr.addComponent(vc);
               ns.addAttribute(attr);
            } else if ((attr != null) && (!value.equals(""))) {
               vc = ((NDSSyntax)attr.getAttributeDefinition().getSyntax()).createValueComponent(value);
               Enumeration enumValues = attr.getValueComponents();
               // Only the first value is replaced; any further values of a multi-valued attribute
               // stay as they were.
               attr.replaceComponent((ValueComponent)enumValues.nextElement(), vc);
            } else if ((attr != null) && (value.equals(""))) {
               ns.deleteAttribute(szAttr);
            }
         }
      }
   }

}
