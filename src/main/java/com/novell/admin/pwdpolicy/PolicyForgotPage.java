/*
 * Property page for a directory object's forgotten-password settings. show fills m_JSPDataObject
 * from ForgotMap and then from ConfigMap for the object held by the property book. cache checks
 * whether that object is already assigned to the submitted challenge set DN, writes a GUID when it
 * is not, stores the submitted data through ForgotMap and then hands off to the base class.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

public class PolicyForgotPage extends DirPropertyBookPage implements RuntimePlugin {

  /**
   * Loaded on first use by show or cache, with that call's locale.
   */
  ResourceBundle m_res = null;
  String charset = "UTF-8";

  public boolean shouldShow(NSObject entry,  TaskContext ctx ) {
        return (PolicyUtil.shouldPageShow(entry, ctx));
  }

  public void show(PropertyPageContext ctx) throws PageException {
    if (m_res == null) {
        m_res = ResourceBundle.getBundle("PolicyResources", ctx.getLocale());
    }

    m_JSPDataObject = new Properties();
    NSObject obj = getDirPropertyBook().getNSObject();

    // Errors here are reported on the page context rather than thrown as a PageException.
    try {
        // Do forgot your password stuff first
    	ForgotMap map = new ForgotMap(charset);
    	map.show(ctx, m_JSPDataObject, obj, m_res);

        ConfigMap configMap = new ConfigMap(ctx);
        configMap.show(m_JSPDataObject, ctx.getRequest(), obj);
    }
    catch (Exception e) {
    	eMFrameUtils.setErrorMessage(e, ctx);
    }
  }

  public void cache(PropertyPageContext ctx) throws PageException {

    try {
        NSObject obj = getDirPropertyBook().getNSObject();

        I18NServletRequest req = ctx.getHttpServletRequest();
        if (m_res == null) {
            m_res = ResourceBundle.getBundle("PolicyResources", ctx.getLocale());
        }

        // check if user is assigned to a policy
        boolean isAssigned = PolicyUtil.isAssignedToPolicy(ctx, obj, PolicyUtil.getParameter(req, "ChallengeSetDN"));

        // associate modifyguid with policy.
        if (isAssigned == false) {
            // Runs only when the assignment check returns false.
            PolicyUtil.writeGUID(new NSObject[] { obj });
        }

		// store data
        ForgotMap map = new ForgotMap(charset);
        // The data is read from the request with the resource bundle, then written onto the
        // object.
        HashMap realData = (HashMap)map.getData(req, m_res);
        map.store(obj, realData);

    } catch (Exception e) {
        // Any failure is wrapped, and super.cache below is then skipped.
        throw new PageException(e);
    }
    super.cache(ctx);
  }

}
