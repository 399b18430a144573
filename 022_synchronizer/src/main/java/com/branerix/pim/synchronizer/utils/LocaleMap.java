package com.branerix.pim.synchronizer.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * LocaleMap provides support to map a country/language code into a country and a
 * language (both in servers current locale), and back.
 */
public class LocaleMap {

    protected static HashMap<String, String> countryMap = null;

    private static HashMap<String, String> languageMap = null;

    private static final Logger LOGGER = ESAPI.getLogger(LocaleMap.class);

    static {
        // Built once at class load from all locales the JVM offers. Labels are in the default
        // locale at that moment. Many locales share a code, so put keeps one label per code.
        Locale [] availableLocales = Locale.getAvailableLocales();
        languageMap = new HashMap<String, String>(availableLocales.length);
        countryMap = new HashMap<String, String>(availableLocales.length);
        for (Locale locale : availableLocales) {
            countryMap.put(locale.getCountry(), locale.getDisplayCountry());
            languageMap.put(locale.getLanguage(), locale.getDisplayLanguage());
            //creates debug message.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Created lanuage mapping:  language code = " + locale.getLanguage() + " language " +
                        locale.getDisplayLanguage());
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Created country mapping:  country code = " + locale.getCountry() + " country " +
                        locale.getDisplayCountry());
            }
        }
    }

    private LocaleMap() {
        // not instantiable
    }

    /**
     * Returns the label for the specified country code.
     *
     * @return the country label or null if country code not known.  If country code is
     * null, null will be returned.
     */
    public static String getCountryLabelByCode(String countryCode) {
        if (countryCode == null) {
            return null;
        }
        // The code is trimmed and upper-cased, so " de " looks up "DE".
        String strenthenedCountryCode = countryCode.trim().toUpperCase();
        return countryMap.get(strenthenedCountryCode);
    }

    /**
     * Returns the code for the specified (server locale) country.  Note, this function is expensive.
     *
     * @return the country or null if country label not known
     */
    public static String getCountryCodeByLabel(String countryLabel) {
        String countryCode = null;

        // Linear scan; the first match in HashMap order wins. countryLabel must not be null, or
        // equals throws a NullPointerException.
        for (Map.Entry<String, String> country: countryMap.entrySet()) {
            if (countryLabel.equals(country.getValue())) {
                countryCode = country.getKey();
                break;
            }

        }
        return countryCode;
    }

    /**
     * Returns the label for the specified language code.
     *
     * @return the language label or null if language code not known
     */
    public static String getLanguageLabelByCode(String langCode) {
        // Unlike the country lookup, there is no trimming or case change here. A null code returns
        // null.
        return languageMap.get(langCode);
    }

    /**
     * Returns the code for the specified (server locale) language.  Note, this function is very expensive.
     *
     * @return the language code or null if language label is not known
     */
    public static String getLanuageCodeByLabel(String languageLabel) {
        String languageCode = null;

        // Same linear scan as for countries. languageLabel must not be null.
        for (Map.Entry<String, String> language: languageMap.entrySet()) {
            if (languageLabel.equals(language.getValue())) {
                languageCode = language.getKey();
                break;
            }

        }
        return languageCode;
    }
}
