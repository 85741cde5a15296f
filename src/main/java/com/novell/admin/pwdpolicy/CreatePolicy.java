/*
 * Creates a password policy object in a directory container and fills its attributes, either from
 * built-in defaults or from choices a wizard left in the session cache. execute hands the
 * container DN to doCreatePolicy, which checks the container and creates the nspmPasswordPolicy
 * object. It then passes that object to RulesMap, ForgotMap, Assignments and ConfigMap to store
 * their parts, and a single nsNDS.update persists it. Errors are reported through the panel info
 * or the task context rather than thrown to the caller.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.HashMap;
import java.util.ResourceBundle;

public class CreatePolicy {

   WizPanelInfo m_pi;

   String m_name;
   String m_desc;
   String m_message;
   boolean m_bDefault = false;
   ResourceBundle m_res = null;

   public CreatePolicy(String name, String desc, String message, String bDefault, WizPanelInfo pi) {
      m_pi = pi;
      m_name = name;
      m_desc = desc;
      m_message = message;
      // Boolean.valueOf is true only for "true" in any letter case; any other text, or null,
      // selects the wizard-data path.
      m_bDefault = Boolean.valueOf(bDefault);
      if (m_res == null) {
         m_res = ResourceBundle.getBundle("PolicyResources", pi.m_taskContext.getLocale());
      }
   }

   // Create the Password Policy
   public void execute(String dn) throws Exception {
      doCreatePolicy(dn);
   }

   private void doCreatePolicy(String dn) {
      try {
         // Read the NDS namespace API object from the auth broker
         ObjectEntry apiObject = (ObjectEntry)m_pi.m_authBroker.getAPIObject("NDSNamespace");

         // Use the object to find the proper namespace
         NDSNamespace nsNDS = (NDSNamespace)apiObject.getNamespace();

         // Look up the container entry by its DN
         ObjectEntry realObject = nsNDS.getObjectEntry(apiObject,dn);
         // A null entry means no object exists at that DN, so the error is recorded on the panel
         // info and nothing is created.
         if (realObject == null) {
            // Unable to find the container object specified by the user.
            m_pi.setError("-1","Create.ContainerNotFound");   //Container not valid
            return;
         }
         // Check that the container can hold a password policy
         if (PolicyUtil.canContainerHoldPasswordPolicy(realObject)) {
            NSObject ns;
            ns = PolicyUtil.createObject(realObject, m_name, "nspmPasswordPolicy", "CN", nsNDS, m_res);
            RulesMap rules = new RulesMap(m_pi.m_taskContext);
            ForgotMap forgot = new ForgotMap();
            ChallengeMap challenge = new ChallengeMap();
            Assignments as = new Assignments(m_pi.m_taskContext);
            ConfigMap configMap = new ConfigMap(m_pi.m_taskContext);
            HashMap hMap;
            // On the default path, the given description and change-password message are still
            // applied over the default rules, but no challenge set or assignments are stored.
            if (m_bDefault) {
               hMap = (HashMap)rules.getDefaultData();
               hMap.put("Description", m_desc);
               hMap.put("nspmChangePasswordMessage", m_message);
               rules.store(ns, hMap);
               forgot.store(ns, (HashMap)forgot.getDefaultData());
               configMap.store(ns,(HashMap)configMap.getDefaultData());
               nsNDS.update(ns);
               return;
            }
            // This is the cached map itself, so the description and message are added to the
            // session copy as well.
            hMap = (HashMap)m_pi.m_sessionCache.get("RulesMap");
            hMap.put("Description", m_desc);
            hMap.put("nspmChangePasswordMessage", m_message);
            rules.store(ns,hMap);
            String forgottenPwd = PolicyUtil.get(m_pi.m_sessionCache, "Forgotten");
            if (forgottenPwd.equals("true")) {
               String requireCS = PolicyUtil.get(m_pi.m_sessionCache, "RequireCS");
               String csDN = PolicyUtil.get(m_pi.m_sessionCache, "ChallengeSetDN");
               String rcsDN = "None";
               String action = PolicyUtil.get(m_pi.m_sessionCache, "forgot");
               NSObject nsCS = null;
               // When a challenge set is required, a non-empty new_CS_Name creates a new
               // nsimChallengeSet in the same container, filled from the cached challenge map or
               // from defaults and updated before the policy. Otherwise the existing set at
               // ChallengeSetDN is looked up. The policy names the set only when it was found or
               // created; otherwise it gets "None".
               if (requireCS.equals("true")) {
                  String newCSName = PolicyUtil.get(m_pi.m_sessionCache, "new_CS_Name");
                  if (!newCSName.equals("")) {
                     nsCS = PolicyUtil.createObject(realObject, newCSName, "nsimChallengeSet", "CN", nsNDS, m_res);
                     if (m_pi.m_sessionCache.get("RealChallengeMap") != null) {
                        hMap = (HashMap)m_pi.m_sessionCache.get("RealChallengeMap");
                     } else {
                        hMap = (HashMap)challenge.getDefaultData(ResourceBundle.getBundle("PolicyResources", m_pi.m_taskContext.getLocale()));
                     }
                     if (nsCS != null) {
                        challenge.store(nsCS, hMap);
                        PolicyUtil.update(nsCS);
                        rcsDN = nsNDS.getUnrootedName(nsCS.getObjectEntry());
                     }
                  } else {
                     rcsDN = csDN;
                     nsCS = challenge.getNSObject(m_pi.m_taskContext, rcsDN);
                  }
                  if (nsCS != null) {
                     forgot.store(ns, (HashMap)forgot.getData(forgottenPwd, rcsDN, action));
                     NSObject [] nsArray = new NSObject[1];
                     nsArray[0] = ns;
                     PolicyUtil.writeGUID(nsArray);
                  } else {
                     forgot.store(ns, (HashMap)forgot.getData(forgottenPwd, "None", action));
                  }
               } else {
                  forgot.store(ns, (HashMap)forgot.getData(forgottenPwd, "None", action));
               }
            } else {
               forgot.store(ns, (HashMap)forgot.getDefaultData());

            }
            as.store(ns, (String [])m_pi.m_sessionCache.get("Policy_Assign"));
            configMap.store(ns, (HashMap)m_pi.m_sessionCache.get("ConfigMap"));
            nsNDS.update(ns);
         } else {
            // Not in the allowed containment list
            m_pi.setError("-1","Create.NotAContainer");   //Container not valid
            return;
         }
      }
      catch (Exception e) {
         // Any exception, including a null map from a missing session cache entry, becomes a task
         // error message; nothing done before the failure is rolled back here.
         eMFrameUtils.setErrorMessage(e, m_pi.m_taskContext);
      }

   }
}
