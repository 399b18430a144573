package com.branerix.gwtui.server.user;

import com.branerix.gwtui.server.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Identifies one profile directory by user name and an optional tenant.
 */
public class ProfileUser {

    /** Username of this profile */
    private String m_userName;

    /** Name of the tenant level used by this profile */
    private String m_tenant;

    /**
     * Constructor using a name.
     *
     * @param a_userName
     *            Name of this user, must be GUID
     * @param a_tenant
     *            tenant hosting this profile
     */
    public ProfileUser(String a_userName, String a_tenant) {
        m_userName = a_userName;
        m_tenant = a_tenant;
    }

    /**
     * Constructor using a name.
     *
     * @param a_userName
     *            name of this user, must be GUID
     */
    public ProfileUser(String a_userName) {
        m_userName = a_userName;
        // The non-tenant layout is marked by null, not by an empty string; getFile and toString
        // test for null.
        m_tenant = null;
    }

    /**
     * Return tenant associated with this profile (if applicable).
     *
     * @return tenant or null
     */
    public String getTenant() {
        return m_tenant;
    }

    /** Return the name of this profile */
    public String getName() {
        return m_userName;
    }

    /** Set the name of this profile */
    public void setName(String a_name) {
        m_userName = a_name;
    }

    /**
     * Set the tenant associated with this profile (if applicable)
     *
     * @param a_tenant
     *            identifies tenant
     */
    public void setTenant(String a_tenant) {
        m_tenant = a_tenant;
    }

    /**
     * This method will return the directory of this profile. If the directory is tenant-specific, then it
     * will return &lt;tenant&gt;/&lt;profile&gt;.
     *
     * @param a_parentDir
     *            root-level (parent folder)
     * @return file
     * @throws IOException
     *             if invalid name is specified
     */
    public File getFile(File a_parentDir) throws IOException {
        // profile path and GUID
        String profileDirectory;
        // Example: tenant "t1" and user "abc" give "t1/abc" under the parent directory. An
        // empty-string tenant still takes the else branch.
        if (m_tenant == null) {
            profileDirectory = m_userName;
        } else {
            profileDirectory = m_tenant + "/" + m_userName;
        }

        // profile directory
        return FileUtil.getFile(a_parentDir, profileDirectory);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        ToStringBuilder result = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        if (m_tenant != null) {
            result.append("tenant", m_tenant);
        }
        result.append("user", m_userName);

        return result.toString();
    }

    /** clear the username and tenant */
    public void clear() {
        // The name becomes empty, not null; getEnvironmentsByUser treats an empty name as no user
        // and lists nothing.
        m_userName = "";
        m_tenant = null;
    }
}
