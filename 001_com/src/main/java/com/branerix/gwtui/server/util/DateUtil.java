package com.branerix.gwtui.server.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for dates.
 */
public class DateUtil {

    /** The date format. */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

    /** The supported locales. */
    private static final Set<Locale> SUPPORTED_LOCALES = new HashSet<Locale>();

    static {
        // Filled once at class load from the runtime's locales. Membership uses Locale.equals, so
        // a locale must match in language, country and variant.
        SUPPORTED_LOCALES.addAll(Arrays.asList(Locale.getAvailableLocales()));
    }

    /**
     * Print date.
     *
     * @param dateAndTime the date and time
     * @return the formatted date String. Empty text if null.
     */
    public static synchronized String printDate(Date dateAndTime) {

        String result = "";

        if (dateAndTime != null) {
            result = DATE_FORMAT.format(dateAndTime);
        }

        return result;
    }

    /**
     * Instantiates a new date util.
     */
    private DateUtil() {
    }

    /**
     * Get the date format based on a locale.
     *
     * @param a_locale the locale
     * @return the date format
     */
    public static String getLocaleDateFormat(Locale a_locale) {
        // date format
        DateFormat format = DateFormat.getDateInstance(SimpleDateFormat.SHORT, a_locale);
        // The cast assumes the platform returns a SimpleDateFormat for this locale.
        String pattern = ((SimpleDateFormat) format).toPattern();

        // use a four digit year where the pattern has a two digit one
        int occurance = StringUtils.countMatches(pattern, "y");
        // Only an exact count of two letters y is widened. For example, "M/d/yy" becomes
        // "M/d/yyyy", while patterns with "y" or "yyyy" are left unchanged.
        if (occurance == 2) {
            pattern = pattern.replace("yy", "yyyy");
        }

        return pattern;
    }

    /**
     * Get the time format based on a locale.
     *
     * @param a_locale the locale
     * @param a_type the type of time format [DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG]
     * @return the time format
     */
    public static String getLocaleTimeFormat(Locale a_locale, int a_type) {
        // time format
        DateFormat format = DateFormat.getTimeInstance(a_type, a_locale);
        // a_type is passed straight to DateFormat, which rejects values other than its style
        // constants.
        String pattern = ((SimpleDateFormat) format).toPattern();

        return pattern;
    }

    /**
     * Checks a locale and verifies if it is supported.
     * 
     * @param a_locale the locale to check
     * @return TRUE if it is supported
     */
    public static boolean isSupportedLocale(Locale a_locale) {
        return SUPPORTED_LOCALES.contains(a_locale);
    }
}
