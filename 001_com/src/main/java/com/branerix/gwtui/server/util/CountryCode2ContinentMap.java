/*
 * Looks up a continent name for a country code in a static HashMap that the class initializer
 * fills once and that no method changes afterwards, so calls from several threads only read it.
 * The String overload is a plain exact-key lookup. The Locale overload builds keys from the
 * locale, trying country plus "-" plus variant first and then the bare country, and hands each try
 * to the String overload. Both methods are static, so callers never need an instance.
 */
package com.branerix.gwtui.server.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Maps country codes to continent names.
 */
public class CountryCode2ContinentMap {

    /**
     * Sized for its contents: 264 puts with 8 repeated keys leave 256 entries, and a capacity of
     * 300 rounds up to a 512-slot table whose resize threshold at the default 0.75 load factor is
     * 384, so filling it never rehashes.
     */
    private static final Map<String, String> m_countryCode2ContinentMap = new HashMap<String, String>(300);

    static {
        // Keys are upper-case and matched exactly with String.equals: "AD" finds "Europe", while
        // "ad" or " AD" finds nothing; adding a country means one more put with an upper-case key.
        m_countryCode2ContinentMap.put("AD", "Europe");

        m_countryCode2ContinentMap.put("AE", "Asia");

        m_countryCode2ContinentMap.put("AF", "Asia");

        m_countryCode2ContinentMap.put("AG", "America");

        m_countryCode2ContinentMap.put("AI", "America");

        m_countryCode2ContinentMap.put("AL", "Europe");

        m_countryCode2ContinentMap.put("AM", "Asia");

        // A later put with the same key replaces the earlier value, so after this line "AM" maps
        // to "Europe" and the "Asia" value from the line above is no longer stored; the order of
        // such a pair decides what callers get.
        m_countryCode2ContinentMap.put("AM", "Europe");

        m_countryCode2ContinentMap.put("AN", "America");

        m_countryCode2ContinentMap.put("AO", "Africa");

        // Values use six spellings, Europe, Asia, America, Africa, Australia and Atlantic, and
        // callers that compare the result must use exactly these strings; America is used for both
        // "US" and "BR".
        m_countryCode2ContinentMap.put("AQ", "Atlantic");

        m_countryCode2ContinentMap.put("AR", "America");

        m_countryCode2ContinentMap.put("AS", "Australia");

        m_countryCode2ContinentMap.put("AT", "Europe");

        m_countryCode2ContinentMap.put("AU", "Australia");

        m_countryCode2ContinentMap.put("AW", "America");

        m_countryCode2ContinentMap.put("AX", "Europe");

        m_countryCode2ContinentMap.put("AZ", "Asia");

        // As with "AM", the second put wins, so "AZ" yields "Europe".
        m_countryCode2ContinentMap.put("AZ", "Europe");

        m_countryCode2ContinentMap.put("BA", "Europe");

        m_countryCode2ContinentMap.put("BB", "America");

        m_countryCode2ContinentMap.put("BD", "Asia");

        m_countryCode2ContinentMap.put("BE", "Europe");

        m_countryCode2ContinentMap.put("BF", "Africa");

        m_countryCode2ContinentMap.put("BG", "Europe");

        m_countryCode2ContinentMap.put("BH", "Asia");

        m_countryCode2ContinentMap.put("BI", "Africa");

        m_countryCode2ContinentMap.put("BJ", "Africa");

        m_countryCode2ContinentMap.put("BL", "America");

        m_countryCode2ContinentMap.put("BM", "Atlantic");

        m_countryCode2ContinentMap.put("BN", "Asia");

        m_countryCode2ContinentMap.put("BO", "America");

        m_countryCode2ContinentMap.put("BQ", "America");

        m_countryCode2ContinentMap.put("BR", "America");

        m_countryCode2ContinentMap.put("BS", "America");

        m_countryCode2ContinentMap.put("BT", "Asia");

        m_countryCode2ContinentMap.put("BV", "Atlantic");

        m_countryCode2ContinentMap.put("BW", "Africa");

        m_countryCode2ContinentMap.put("BY", "Europe");

        m_countryCode2ContinentMap.put("BZ", "America");

        m_countryCode2ContinentMap.put("CA", "America");

        m_countryCode2ContinentMap.put("CC", "Asia");

        m_countryCode2ContinentMap.put("CD", "Africa");

        m_countryCode2ContinentMap.put("CF", "Africa");

        m_countryCode2ContinentMap.put("CG", "Africa");

        m_countryCode2ContinentMap.put("CH", "Europe");

        m_countryCode2ContinentMap.put("CI", "Africa");

        m_countryCode2ContinentMap.put("CK", "Australia");

        m_countryCode2ContinentMap.put("CL", "America");

        m_countryCode2ContinentMap.put("CM", "Africa");

        m_countryCode2ContinentMap.put("CN", "Asia");

        m_countryCode2ContinentMap.put("CO", "America");

        m_countryCode2ContinentMap.put("CR", "America");

        m_countryCode2ContinentMap.put("CU", "America");

        m_countryCode2ContinentMap.put("CV", "Atlantic");

        m_countryCode2ContinentMap.put("CW", "America");

        m_countryCode2ContinentMap.put("CX", "Asia");

        m_countryCode2ContinentMap.put("CY", "Asia");

        // "CY" likewise keeps its later value and yields "Europe".
        m_countryCode2ContinentMap.put("CY", "Europe");

        m_countryCode2ContinentMap.put("CZ", "Europe");

        m_countryCode2ContinentMap.put("DE", "Europe");

        m_countryCode2ContinentMap.put("DJ", "Africa");

        m_countryCode2ContinentMap.put("DK", "Europe");

        m_countryCode2ContinentMap.put("DM", "America");

        m_countryCode2ContinentMap.put("DO", "America");

        m_countryCode2ContinentMap.put("DZ", "Africa");

        m_countryCode2ContinentMap.put("EC", "America");

        m_countryCode2ContinentMap.put("EE", "Europe");

        m_countryCode2ContinentMap.put("EG", "Africa");

        m_countryCode2ContinentMap.put("EH", "Africa");

        m_countryCode2ContinentMap.put("ER", "Africa");

        m_countryCode2ContinentMap.put("ES", "Europe");

        // One of two keys with a dash suffix; getContinent(Locale) reaches it when the locale's
        // country is "ES" and its variant is "CN", while country "ES" with any other variant falls
        // through to the plain "ES" entry and gets "Europe".
        m_countryCode2ContinentMap.put("ES-CN", "Atlantic");

        m_countryCode2ContinentMap.put("ET", "Africa");

        m_countryCode2ContinentMap.put("FI", "Europe");

        m_countryCode2ContinentMap.put("FJ", "Australia");

        m_countryCode2ContinentMap.put("FK", "Atlantic");

        m_countryCode2ContinentMap.put("FM", "Australia");

        m_countryCode2ContinentMap.put("FO", "Atlantic");

        m_countryCode2ContinentMap.put("FR", "Europe");

        m_countryCode2ContinentMap.put("GA", "Africa");

        m_countryCode2ContinentMap.put("GB", "Europe");

        m_countryCode2ContinentMap.put("GD", "America");

        m_countryCode2ContinentMap.put("GE", "Asia");

        // "GE" keeps the second value, "Europe".
        m_countryCode2ContinentMap.put("GE", "Europe");

        m_countryCode2ContinentMap.put("GF", "America");

        m_countryCode2ContinentMap.put("GG", "Europe");

        m_countryCode2ContinentMap.put("GH", "Africa");

        m_countryCode2ContinentMap.put("GI", "Europe");

        m_countryCode2ContinentMap.put("GL", "America");

        m_countryCode2ContinentMap.put("GM", "Africa");

        m_countryCode2ContinentMap.put("GN", "Africa");

        m_countryCode2ContinentMap.put("GP", "America");

        m_countryCode2ContinentMap.put("GQ", "Africa");

        m_countryCode2ContinentMap.put("GR", "Europe");

        m_countryCode2ContinentMap.put("GS", "Atlantic");

        m_countryCode2ContinentMap.put("GT", "America");

        m_countryCode2ContinentMap.put("GU", "Australia");

        m_countryCode2ContinentMap.put("GW", "Africa");

        m_countryCode2ContinentMap.put("GY", "America");

        m_countryCode2ContinentMap.put("HK", "Asia");

        m_countryCode2ContinentMap.put("HM", "Atlantic");

        m_countryCode2ContinentMap.put("HN", "America");

        m_countryCode2ContinentMap.put("HR", "Europe");

        m_countryCode2ContinentMap.put("HT", "America");

        m_countryCode2ContinentMap.put("HU", "Europe");

        m_countryCode2ContinentMap.put("ID", "Asia");

        m_countryCode2ContinentMap.put("IE", "Europe");

        m_countryCode2ContinentMap.put("IL", "Asia");

        m_countryCode2ContinentMap.put("IM", "Europe");

        m_countryCode2ContinentMap.put("IN", "Asia");

        m_countryCode2ContinentMap.put("IO", "Asia");

        m_countryCode2ContinentMap.put("IQ", "Asia");

        m_countryCode2ContinentMap.put("IR", "Asia");

        m_countryCode2ContinentMap.put("IS", "Atlantic");

        m_countryCode2ContinentMap.put("IT", "Europe");

        m_countryCode2ContinentMap.put("JE", "Europe");

        m_countryCode2ContinentMap.put("JM", "America");

        m_countryCode2ContinentMap.put("JO", "Asia");

        m_countryCode2ContinentMap.put("JP", "Asia");

        m_countryCode2ContinentMap.put("KE", "Africa");

        m_countryCode2ContinentMap.put("KG", "Asia");

        m_countryCode2ContinentMap.put("KH", "Asia");

        m_countryCode2ContinentMap.put("KI", "Australia");

        m_countryCode2ContinentMap.put("KM", "Africa");

        m_countryCode2ContinentMap.put("KN", "America");

        m_countryCode2ContinentMap.put("KP", "Asia");

        m_countryCode2ContinentMap.put("KR", "Asia");

        m_countryCode2ContinentMap.put("KW", "Asia");

        m_countryCode2ContinentMap.put("KY", "America");

        m_countryCode2ContinentMap.put("KZ", "Asia");

        // "KZ" keeps the second value, "Europe".
        m_countryCode2ContinentMap.put("KZ", "Europe");

        m_countryCode2ContinentMap.put("LA", "Asia");

        m_countryCode2ContinentMap.put("LB", "Asia");

        m_countryCode2ContinentMap.put("LC", "America");

        m_countryCode2ContinentMap.put("LI", "Europe");

        m_countryCode2ContinentMap.put("LK", "Asia");

        m_countryCode2ContinentMap.put("LR", "Africa");

        m_countryCode2ContinentMap.put("LS", "Africa");

        m_countryCode2ContinentMap.put("LT", "Europe");

        m_countryCode2ContinentMap.put("LU", "Europe");

        m_countryCode2ContinentMap.put("LV", "Europe");

        m_countryCode2ContinentMap.put("LY", "Africa");

        m_countryCode2ContinentMap.put("MA", "Africa");

        m_countryCode2ContinentMap.put("MC", "Europe");

        m_countryCode2ContinentMap.put("MD", "Europe");

        m_countryCode2ContinentMap.put("ME", "Europe");

        m_countryCode2ContinentMap.put("MF", "America");

        m_countryCode2ContinentMap.put("MG", "Africa");

        m_countryCode2ContinentMap.put("MH", "Australia");

        m_countryCode2ContinentMap.put("MK", "Europe");

        m_countryCode2ContinentMap.put("ML", "Africa");

        m_countryCode2ContinentMap.put("MM", "Asia");

        m_countryCode2ContinentMap.put("MN", "Asia");

        m_countryCode2ContinentMap.put("MO", "Asia");

        m_countryCode2ContinentMap.put("MP", "Australia");

        m_countryCode2ContinentMap.put("MQ", "America");

        m_countryCode2ContinentMap.put("MR", "Africa");

        m_countryCode2ContinentMap.put("MS", "America");

        m_countryCode2ContinentMap.put("MT", "Europe");

        m_countryCode2ContinentMap.put("MU", "Africa");

        m_countryCode2ContinentMap.put("MV", "Asia");

        m_countryCode2ContinentMap.put("MW", "Africa");

        m_countryCode2ContinentMap.put("MX", "America");

        m_countryCode2ContinentMap.put("MY", "Asia");

        m_countryCode2ContinentMap.put("MZ", "Africa");

        m_countryCode2ContinentMap.put("NA", "Africa");

        m_countryCode2ContinentMap.put("NC", "Australia");

        m_countryCode2ContinentMap.put("NE", "Africa");

        m_countryCode2ContinentMap.put("NF", "Australia");

        m_countryCode2ContinentMap.put("NG", "Africa");

        m_countryCode2ContinentMap.put("NI", "America");

        m_countryCode2ContinentMap.put("NL", "Europe");

        m_countryCode2ContinentMap.put("NO", "Europe");

        m_countryCode2ContinentMap.put("NP", "Asia");

        m_countryCode2ContinentMap.put("NR", "Australia");

        m_countryCode2ContinentMap.put("NU", "Australia");

        m_countryCode2ContinentMap.put("NZ", "Australia");

        m_countryCode2ContinentMap.put("OM", "Asia");

        m_countryCode2ContinentMap.put("PA", "America");

        m_countryCode2ContinentMap.put("PE", "America");

        m_countryCode2ContinentMap.put("PF", "Australia");

        m_countryCode2ContinentMap.put("PG", "Australia");

        m_countryCode2ContinentMap.put("PH", "Asia");

        m_countryCode2ContinentMap.put("PK", "Asia");

        m_countryCode2ContinentMap.put("PL", "Europe");

        m_countryCode2ContinentMap.put("PM", "America");

        m_countryCode2ContinentMap.put("PN", "Australia");

        m_countryCode2ContinentMap.put("PR", "America");

        m_countryCode2ContinentMap.put("PS", "Asia");

        m_countryCode2ContinentMap.put("PT", "Europe");

        // Reached from a locale with country "PT" and variant "30", which then gets "Atlantic"
        // instead of the "Europe" stored for "PT".
        m_countryCode2ContinentMap.put("PT-30", "Atlantic");

        m_countryCode2ContinentMap.put("PW", "Australia");

        m_countryCode2ContinentMap.put("PY", "America");

        m_countryCode2ContinentMap.put("QA", "Asia");

        m_countryCode2ContinentMap.put("RE", "Africa");

        m_countryCode2ContinentMap.put("RO", "Europe");

        m_countryCode2ContinentMap.put("RS", "Europe");

        m_countryCode2ContinentMap.put("RU", "Asia");

        // For "RU", as for every repeated key here, the later put is the stored one, so "RU"
        // yields "Europe"; swapping the two lines would change the answer to "Asia".
        m_countryCode2ContinentMap.put("RU", "Europe");

        m_countryCode2ContinentMap.put("RW", "Africa");

        m_countryCode2ContinentMap.put("SA", "Asia");

        m_countryCode2ContinentMap.put("SB", "Australia");

        m_countryCode2ContinentMap.put("SC", "Africa");

        m_countryCode2ContinentMap.put("SD", "Africa");

        m_countryCode2ContinentMap.put("SE", "Europe");

        m_countryCode2ContinentMap.put("SG", "Asia");

        m_countryCode2ContinentMap.put("SH", "Atlantic");

        m_countryCode2ContinentMap.put("SI", "Europe");

        m_countryCode2ContinentMap.put("SJ", "Europe");

        m_countryCode2ContinentMap.put("SK", "Europe");

        m_countryCode2ContinentMap.put("SL", "Africa");

        m_countryCode2ContinentMap.put("SM", "Europe");

        m_countryCode2ContinentMap.put("SN", "Africa");

        m_countryCode2ContinentMap.put("SO", "Africa");

        m_countryCode2ContinentMap.put("SR", "America");

        m_countryCode2ContinentMap.put("SS", "Africa");

        m_countryCode2ContinentMap.put("ST", "Africa");

        m_countryCode2ContinentMap.put("SV", "America");

        m_countryCode2ContinentMap.put("SX", "America");

        m_countryCode2ContinentMap.put("SY", "Asia");

        m_countryCode2ContinentMap.put("SZ", "Africa");

        m_countryCode2ContinentMap.put("TC", "America");

        m_countryCode2ContinentMap.put("TD", "Africa");

        m_countryCode2ContinentMap.put("TF", "Atlantic");

        m_countryCode2ContinentMap.put("TG", "Africa");

        m_countryCode2ContinentMap.put("TH", "Asia");

        m_countryCode2ContinentMap.put("TJ", "Asia");

        m_countryCode2ContinentMap.put("TK", "Australia");

        m_countryCode2ContinentMap.put("TL", "Asia");

        m_countryCode2ContinentMap.put("TM", "Asia");

        m_countryCode2ContinentMap.put("TN", "Africa");

        m_countryCode2ContinentMap.put("TO", "Australia");

        m_countryCode2ContinentMap.put("TR", "Asia");

        // "TR" keeps the second value, "Europe".
        m_countryCode2ContinentMap.put("TR", "Europe");

        m_countryCode2ContinentMap.put("TT", "America");

        m_countryCode2ContinentMap.put("TV", "Australia");

        m_countryCode2ContinentMap.put("TW", "Asia");

        m_countryCode2ContinentMap.put("TZ", "Africa");

        m_countryCode2ContinentMap.put("UA", "Europe");

        m_countryCode2ContinentMap.put("UG", "Africa");

        m_countryCode2ContinentMap.put("UM", "America");

        // "UM" is the last repeated key, and its stored value is "Australia".
        m_countryCode2ContinentMap.put("UM", "Australia");

        m_countryCode2ContinentMap.put("US", "America");

        m_countryCode2ContinentMap.put("UY", "America");

        m_countryCode2ContinentMap.put("UZ", "Asia");

        m_countryCode2ContinentMap.put("VA", "Europe");

        m_countryCode2ContinentMap.put("VC", "America");

        m_countryCode2ContinentMap.put("VE", "America");

        m_countryCode2ContinentMap.put("VG", "America");

        m_countryCode2ContinentMap.put("VI", "America");

        m_countryCode2ContinentMap.put("VN", "Asia");

        m_countryCode2ContinentMap.put("VU", "Australia");

        m_countryCode2ContinentMap.put("WF", "Australia");

        m_countryCode2ContinentMap.put("WS", "Australia");

        // Lookups match any stored string; nothing here checks a key against the country list of
        // Locale, so getContinent(String) finds these entries whether or not a Locale would report
        // them.
        m_countryCode2ContinentMap.put("XD", "Asia");

        m_countryCode2ContinentMap.put("XE", "Asia");

        m_countryCode2ContinentMap.put("XS", "Asia");

        m_countryCode2ContinentMap.put("XX", "Australia");

        m_countryCode2ContinentMap.put("YE", "Asia");

        m_countryCode2ContinentMap.put("YT", "Africa");

        m_countryCode2ContinentMap.put("ZA", "Africa");

        m_countryCode2ContinentMap.put("ZM", "Africa");

        // These puts run once, during class initialization, which completes before any
        // getContinent call can proceed, so the JVM's class-initialization rules make the filled
        // map visible to every thread.
        m_countryCode2ContinentMap.put("ZW", "Africa");
    }

    /**
     * Returns the continent based on a country code.
     * 
     * @param a_countryCode the country code, optionally followed by "-" and a region
     * @return the continent name
     */
    public static String getContinent(String a_countryCode) {
        // Returns null, not "", for a code with no entry, including a null argument, since HashMap
        // accepts a null key and none is stored; no trimming or case folding is done first.
        return m_countryCode2ContinentMap.get(a_countryCode);
    }

    /**
     * Returns the continent based on the country from a locale.
     * 
     * @param a_locale the locale
     * @return the continent name
     */
    public static String getContinent(Locale a_locale) {
        // Starts as "" so that a locale without a country returns "" rather than null; for example
        // Locale.ENGLISH, whose country is "", gives "".
        String continent = "";
        // Locale keeps its country in upper case, which matches the map's keys; a_locale must not
        // be null, or this call throws NullPointerException.
        final String country = a_locale.getCountry();
        if (StringUtils.isNotBlank(country)) {
            final String variant = a_locale.getVariant();
            // The variant is used only together with a country; a variant on a locale without a
            // country never reaches the map.
            if (StringUtils.isNotBlank(variant)) {
                // For example, new Locale("pt", "PT", "30") builds "PT-30" and gets "Atlantic".
                continent = getContinent(country + "-" + variant);
            }
            // isBlank treats both the initial "" and the null from a missed composite key as
            // blank; new Locale("de", "DE", "X") misses "DE-X", gets null, then falls back to "DE"
            // and gets "Europe".
            if (StringUtils.isBlank(continent)) {
                continent = getContinent(country);
            }
        }
        // Three outcomes are possible: a continent name, "" when the locale has no country, or
        // null when neither key has an entry, as for new Locale("", "QQ").
        return continent;
    }

}
