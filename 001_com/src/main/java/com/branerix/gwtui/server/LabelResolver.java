package com.branerix.gwtui.server;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves the server's label codes to texts in the user's language (bundle
 * com/branerix/gwtui/server/labels*.properties). Arguments fill the text's {0}, {1}, ... as
 * java.text.MessageFormat does. A language without a bundle of its own gets the base (English) texts;
 * a code without a text is given back as it is.
 */
public final class LabelResolver
{
   private static final String BUNDLE = "com.branerix.gwtui.server.labels";

   private static final ConcurrentHashMap<Locale, LabelResolver> s_instances = new ConcurrentHashMap<Locale, LabelResolver>();

   private final Locale m_locale;
   private final ResourceBundle m_bundle;

   private LabelResolver(Locale a_locale)
   {
      m_locale = a_locale;
      m_bundle = ResourceBundle.getBundle(BUNDLE, a_locale,
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
   }

   public static LabelResolver getInstance(Locale a_locale)
   {
      Locale locale = (a_locale == null) ? Locale.ENGLISH : a_locale;
      return s_instances.computeIfAbsent(locale, LabelResolver::new);
   }

   public String getText(String a_code, Object... a_parameters)
   {
      String text;
      try
      {
         text = m_bundle.getString(a_code);
      }
      catch (MissingResourceException e)
      {
         return a_code;
      }
      return new MessageFormat(text, m_locale).format(a_parameters == null ? new Object[0] : a_parameters);
   }
}
