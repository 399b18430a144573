/*
 * Loads a properties resource into a lookup from LN time zone values to translated names, and
 * answers conversions from that lookup. Each translation uses three entries: a rawKeyN entry holds
 * the LN value, the mappingKeyN entry with the same suffix names another key, and that key's value
 * is the translation. getInstance returns one shared instance, created on first call through the
 * holder class. The package constructor loads any other resource name. If the resource cannot be
 * read, the lookup stays empty and convert returns every value unchanged.
 */
package com.branerix.pim.synchronizer.erpln;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Maps the LN time zone values to the time zones used on the other sides, using the mapping in the file
 * timezone.properties
 * 
 */
public class TimeZoneConverter {
    private static final String TIME_ZONE_FILE_NAME = "timezone.properties";
    private static final Logger LOGGER = ESAPI.getLogger(TimeZoneConverter.class);
    private static final String RAW_KEY = "rawKey";
    private static final String MAPPING_KEY = "mappingKey";
    /**
     * Set by every init and read only by the missing-translation message. Because it is static,
     * all instances share it, so it holds the name from the latest construction.
     */
    private static String fileName;

    /**
     * Maps raw LN values to final translations. It is filled once during construction and only
     * read afterwards.
     */
    private Hashtable<String, String> timeZoneMapping;

    private TimeZoneConverter() {
        timeZoneMapping = new Hashtable<String, String>();
        init(TIME_ZONE_FILE_NAME);
    }

    TimeZoneConverter(String fileName) {
        timeZoneMapping = new Hashtable<String, String>();
        init(fileName);
    }

    private void init(String fileName) {
        TimeZoneConverter.fileName = fileName;
        // If the resource is missing, getResourceAsStream gives null and load throws
        // NullPointerException. That exception is caught together with IOException, so
        // construction still succeeds with an empty lookup.
        try (
            InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(fileName);) {
            Properties timeZoneProps = new Properties();
            timeZoneProps.load(resourceAsStream);
            loadHashTable(timeZoneProps);
        } catch (IOException | NullPointerException e) {
            LOGGER.error(Logger.EVENT_FAILURE, "Exception attempting to read from file " + TIME_ZONE_FILE_NAME, e);
        }
    }

    private void loadHashTable(Properties timeZoneProps) {
        Object keyObject;
        String rawValue;
        String translatedValue;
        String rawKey;
        // For example, rawKey7=A, mappingKey7=B and B=C produce the entry A to C. Keys that do not
        // start with rawKey are used only as lookup targets.
        for (Object key : timeZoneProps.keySet()) {
            keyObject = key;
            rawKey = (String) keyObject;
            rawValue = timeZoneProps.getProperty(rawKey);

            if (rawKey != null && rawKey.startsWith(RAW_KEY)) {
                translatedValue = getRawKeyTranslation(timeZoneProps, rawKey);
                // Raw values without a usable translation are left out, so convert returns them
                // unchanged. Hashtable would also reject a null value.
                if (null != translatedValue && !translatedValue.isEmpty()) {
                    timeZoneMapping.put(rawValue, translatedValue);
                }
            }
        }
    }

    private String getRawKeyTranslation(Properties timeZoneProps, String rawKey) {
        String mappingKey = getMappingKeyFromRawKey(rawKey);
        String translationKey = timeZoneProps.getProperty(mappingKey);

        if ((translationKey != null) && (!translationKey.isEmpty())) {
            // get is used here, not getProperty. If the named key is missing, null comes back
            // without the error below being logged.
            return (String) timeZoneProps.get(translationKey);
        }

        LOGGER.error(Logger.EVENT_FAILURE, "Do not have a time zone translation entry for raw key '"
            + rawKey
            + "'. "
            + "Final translation in property file "
            + fileName
            + " not found.");
        return null;
    }

    private String getMappingKeyFromRawKey(String rawKey) {
        // Only the first rawKey is stripped, leaving the suffix. For example, rawKey12 becomes
        // mappingKey12.
        String rawKeyNumber = rawKey.replaceFirst(RAW_KEY, "");
        return MAPPING_KEY + rawKeyNumber;
    }

    /** Holds the lazily created shared instance. */
    private static class ConverterHolder {
        /**
         * Built when getInstance first touches the holder class. JVM class initialization makes
         * this happen once, even across threads.
         */
        private static final TimeZoneConverter converter = new TimeZoneConverter();
    }

    /**
     * @return the shared instance of TimeZoneConverter
     */
    public static TimeZoneConverter getInstance() {
        return ConverterHolder.converter;
    }

    /**
     * @param value a string containing the time zone value to be converted
     * @return the TimeZone translation if found, otherwise the raw value
     */
    public String convert(String value) {
        // Hashtable.get throws NullPointerException for a null value, so null input is not passed
        // through.
        String convertedValue = timeZoneMapping.get(value);
        if (convertedValue != null) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "TimeZoneConverter.convert - Converted time '"
                + value
                + "' to '"
                + convertedValue
                + "'");
            return convertedValue;
        }

        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "TimeZoneConverter.convert - Did not convert value '" + value + "'.");
        return value;
    }

    /**
     * Used for debug purposes
     */
    public void printTimeZoneOutput() {
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Contents of file " + TIME_ZONE_FILE_NAME + ":");
        for (Object key : timeZoneMapping.keySet()) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, key + " " + timeZoneMapping.get(key));
        }
    }
}
