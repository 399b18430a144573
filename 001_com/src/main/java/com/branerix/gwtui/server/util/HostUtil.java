/*
 * Resolves host names through InetAddress and builds HostMatcher objects that decide whether a
 * given host name is acceptable. A blank configured name gives a matcher that accepts everything.
 * Otherwise DefaultMatcher compares names case-insensitively and then by resolved addresses.
 * WildcardMatcher first asks such a matcher and then treats the argument to hasMatch as a
 * "*.domain" pattern checked against its own stored name. Lookups that end in UnknownHostException
 * yield "unknown" or a non-match rather than an exception.
 */
package com.branerix.gwtui.server.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Host utilities.
 */
public class HostUtil
{
    /** Gets the fully qualified host name. */
    public static String getFullyQualifiedHostName(String hostname)
    {
        String fullyQualified = "";
        try
        {
            fullyQualified = InetAddress.getByName(hostname).getCanonicalHostName();
        }
        catch (UnknownHostException e)
        {
            fullyQualified = "unknown";
        }
        return fullyQualified;
    }

    /** Gets the local host name. */
    public static String getLocalHostName()
    {
        String localHostname;
        try
        {
            localHostname = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            localHostname = "unknown";
        }
        return localHostname;
    }

    /** Does not allow instances */
    private HostUtil()
    {
    }

    /** Creates a matcher that uses wildcard to match host names. For example *.test.com would
     * match www.test.com and giant.test.com, www.blah.test.com is not accepted. */
    public static HostMatcher createWildcardMatcher(String hostname)
    {
        // hostname must be non-null, since WildcardMatcher lowercases it; unlike
        // createDefaultMatcher there is no blank check here.
        return new WildcardMatcher(new DefaultMatcher(hostname), hostname);
    }

    /** Creates a default matcher that handle host name comparisions. All host names are non case sensitive */
    public static HostMatcher createDefaultMatcher(String hostname)
    {
        if (StringUtils.isBlank(hostname))
        {
            return new FakeMatcher();
        }
        return new DefaultMatcher(hostname);
    }

    private static class DefaultMatcher implements HostMatcher
    {
        public DefaultMatcher(String hostname)
        {
            m_host = hostname;
        }
        public boolean hasMatch(String otherHost)
        {
            boolean match = false;
            match = m_host.equalsIgnoreCase(otherHost);

            if (!match)
            {
                try
                {
                    if (m_myAddresses == null)
                    {
                        // Resolved once and kept for later calls; if resolution throws, the field
                        // stays null and the lookup is retried on the next call.
                        m_myAddresses = InetAddress.getAllByName(m_host);
                    }

                    // A match on any resolved address of m_host counts, so a name and its IP
                    // address text can match each other.
                    InetAddress otherAddress = InetAddress.getByName(otherHost);
                    for (InetAddress thisAddress : m_myAddresses)
                    {
                        if (thisAddress.equals(otherAddress))
                        {
                            match = true;
                            break;
                        }
                    }
                }

                catch (UnknownHostException ex)
                {
                    // can't resolve one of the host names. No match
                }
            }
            return match;
        }
        
        private final String m_host;
        private InetAddress [] m_myAddresses;
    }

    static class WildcardMatcher implements HostMatcher
    {
        public WildcardMatcher(HostMatcher baseMatcher, String hostname)
        {
            m_baseMatcher = baseMatcher;
            m_host = hostname.toLowerCase(Locale.getDefault());
        }
        
        public boolean hasMatch(String otherHost)
        {
            boolean hasMatch = false;
            if (m_baseMatcher != null)
            {
                hasMatch = m_baseMatcher.hasMatch(otherHost);
            }
            if (!hasMatch && otherHost.startsWith("*."))
            {
                String domain = otherHost.substring(1).toLowerCase(Locale.getDefault());
                int domainPos = m_host.lastIndexOf(domain);
                if (domainPos > 0 && m_host.endsWith(domain))
                {
                    String matched = m_host.substring(0, domainPos);
                    hasMatch = !matched.contains(".");
                }
            }
            return hasMatch;
        }

        private final String m_host;
        private final HostMatcher m_baseMatcher;
    }

    private static class FakeMatcher implements HostMatcher
    {
        public boolean hasMatch(String hostname)
        {
            // Used for a blank configured host, so every name is accepted.
            return true;
        }
    }
}
