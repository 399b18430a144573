package com.branerix.pim.synchronizer.config;

import com.branerix.erpln.jca.OAuth2Callback;

import java.util.Properties;

/**
 * Object representing module connection properties
 */
public class ModuleProperties {

    /**
     * Only these keys are copied by addAll and printed by toString. Keys stored through
     * setProperty or put under other names are kept, but never copied and never printed.
     */
    private enum PropertyKey {

        JCA_HOSTNAME,
        JCA_PROTOCOL,
        JCA_PORT,
        JCA_BSE,
        JCA_BSHELL,
        JCA_COMMAND,
        JCA_USERNAME,
        JCA_PASSWORD,
        JCA_COMPANY,
        JCA_TENANT,
        JCA_SERVICE;

        /**
         * Gives "KEY=value", or "" when the key is absent so the caller can skip it. For example,
         * a JCA_PORT of "443" gives "JCA_PORT=443", and any JCA_PASSWORD prints as
         * "JCA_PASSWORD=*****".
         */
        public static String toString(final Properties properties, final PropertyKey key) {
            String result = properties.getProperty(key.name());
            if (result != null) {
                result = key.name() + "=" + (key == JCA_PASSWORD ? "*****" : result);
            } else {
                result = "";
            }

            return result;
        }
    }

    /**
     * {@link Properties} representing module connection properties
     */
    private final Properties m_properties;

    /**
     * Instance of OAuth2 callback
     */
    private OAuth2Callback m_callback;

    /**
     * Initialize instance of module properties
     *
     * @return instance of module properties
     */
    public static ModuleProperties getInstance() {
        return new ModuleProperties();
    }

    /**
     * Initialize instance of module properties based on given source
     *
     * @param a_source instance of {@link ModuleProperties} to be used as source
     * @return instance of module properties
     */
    public static ModuleProperties getInstance(final ModuleProperties a_source) {
        // Builds new backing Properties, so later changes to the source's properties do not show
        // here. The callback reference is shared, not copied.
        final ModuleProperties instance = new ModuleProperties();
        instance.addAll(a_source);
        return instance;
    }

    /**
     * Initialize instance of module properties based on given source
     *
     * @param a_source {@link Properties} to be used as source
     * @return instance of module properties
     */
    public static ModuleProperties getInstance(final Properties a_source) {
        // Only keys named in PropertyKey are taken over; every other entry in the source is
        // dropped.
        final ModuleProperties instance = new ModuleProperties();
        instance.addAll(a_source);
        return instance;
    }

    /**
     * Set or update a string property by property key name
     *
     * @param a_propertyKey    property key
     * @param a_propertyValue  property value
     *
     * @return previous value for given property key
     */
    public Object setProperty(String a_propertyKey, String a_propertyValue)
    {
        // The backing store is a Hashtable, so a null key or value throws NullPointerException.
        return m_properties.setProperty(a_propertyKey, a_propertyValue);
    }
    
    /**
     * Set or update a property by property key name
     *
     * @param a_propertyKey    property key
     * @param a_propertyValue  property value
     *
     * @return previous value for given property key
     */
    public Object put(String a_propertyKey, String a_propertyValue)
    {
        return m_properties.put(a_propertyKey, a_propertyValue);
    }
    
    /**
     * Check whether the module properties contains the values
     *
     * @param a_propertyKey    property key
     *
     * @return true if contains the value, false otherwise
     */
    public boolean containsKey(String a_propertyKey)
    {
        return m_properties.containsKey(a_propertyKey);
    }
    
    /**
     * Retrieve the property value by property key name
     *
     * @param a_propertyKey    property key
     *
     * @return property value
     */
    public String getProperty(String a_propertyKey)
    {
        return m_properties.getProperty(a_propertyKey);
    }
    
    /**
     * Returns module properties
     *
     * @return module properties
     */
    public Properties getProperties()
    {
        // Returns the live backing object, so changes made through it write straight into these
        // module properties.
        return m_properties;
    }

    /**
     * Returns the OAuth2 callback, if one is set
     *
     * @return the m_callback instance or null if none is set
     */
    public OAuth2Callback getCallback() {
        return m_callback;
    }

    /**
     * Set OAuth2 callback
     *
     * @param a_callback the OAuth2 callback
     */
    public void setCallback(OAuth2Callback a_callback) {
       m_callback = a_callback;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        // Entries follow enum declaration order, not insertion order. For example, with a hostname
        // and a password set, the result is "{JCA_HOSTNAME=h, JCA_PASSWORD=*****}".
        for (PropertyKey element : PropertyKey.values()) {
            final String property = PropertyKey.toString(m_properties, element);
            if (!property.isEmpty()) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(property);
            }
        }

        if (m_callback != null) {
            // The callback is shown by its class only, never by its content.
            result.append(", ").append(m_callback.getClass());
        }

        return "{" + result.toString() + "}";
    }

    /**
     * Adds connection properties and the callback from given connection properties
     *
     * @param a_connectionProperties The source for the connection properties
     */
    public void addAll(final ModuleProperties a_connectionProperties) {
        addAll(a_connectionProperties.getProperties());
        // The callback is always overwritten, even with null. Properties, by contrast, are only
        // added when the source defines them.
        m_callback = a_connectionProperties.getCallback();
    }

    /**
     * Adds connection properties defined in given source properties
     *
     * @param a_source The source for the connection properties
     */
    private void addAll(final Properties a_source) {
        for (PropertyKey element : PropertyKey.values()) {
            addIfDefined(a_source, element);
        }
    }

    private void addIfDefined(final Properties a_properties, final PropertyKey a_name) {
        final String value = a_properties.getProperty(a_name.name());
        // Keys absent from the source leave existing values as they are, so repeated addAll calls
        // merge and never clear.
        if (value != null) {
            m_properties.setProperty(a_name.name(), value);
        }
    }

    /**
     * Creates module properties backed by given properties
     *
     * @param a_properties the backing properties
     */
    private ModuleProperties(final Properties a_properties) {
        // Uses the given Properties by reference, without copying.
        m_properties = a_properties;
    }

    /**
     * Creates empty module properties
     */
    private ModuleProperties() {
        this(new Properties());
    }
}
