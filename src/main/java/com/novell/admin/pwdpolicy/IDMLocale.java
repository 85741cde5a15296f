/*
 * Pairs a locale with the browser locale its names are displayed in, and orders such pairs by
 * display text with the shared collator so locale lists can be sorted for the user.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.sharedcontentv1.SharedUtil;

import java.util.Comparator;
import java.util.Locale;

public class IDMLocale implements Comparator
{
   private Locale m_locale;
   private Locale m_browserLocale;
   private String m_displayLangAndCountry;

   public IDMLocale(Locale loc, Locale browserLoc)
   {
      m_locale = loc;
      m_browserLocale = browserLoc;
      m_displayLangAndCountry = null;
   }

   /**
    * Uses none of this instance's fields; both arguments must be IDMLocale objects, each compared
    * by its cached language-and-country text.
    */
   public int compare(Object o1, Object o2)
   {
      IDMLocale il1 = (IDMLocale)o1;
      IDMLocale il2 = (IDMLocale)o2;
      String s1 = il1.getDisplayLangAndCountry();
      String s2 = il2.getDisplayLangAndCountry();

      return SharedUtil.getCollator().compare(s1, s2);
   }

   public String getCountry()
   {
      return m_locale.getCountry();
   }

   public String getDisplayCountry()
   {
      return m_locale.getDisplayCountry(m_browserLocale);
   }

   public String getDisplayLanguage()
   {
      return m_locale.getDisplayLanguage(m_browserLocale);
   }

   public String getDisplayLangAndCountry()
   {
      // Built once and then cached. When SharedUtil.hasString accepts the country code, the
      // display country is appended after a hyphen in parentheses, so French Canada shown to an
      // English browser gives French-(Canada).
      if (m_displayLangAndCountry == null)
      {
         m_displayLangAndCountry = m_locale.getDisplayLanguage(m_browserLocale);

         if ( SharedUtil.hasString(m_locale.getCountry()) )
            m_displayLangAndCountry = new StringBuffer().append(m_displayLangAndCountry).append("-(").append(m_locale.getDisplayCountry(m_browserLocale)).append(")").toString();
      }

      return m_displayLangAndCountry;
   }

   public String getLanguage()
   {
      return m_locale.getLanguage();
   }

   public String getVariant()
   {
      return m_locale.getVariant();
   }
}
