package com.branerix.gwtui.server.user;

import com.branerix.gwtui.server.config.UUFile;
import com.branerix.gwtui.server.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Lists and deletes profiles stored on disk as <path>/<user>/<environment>/<profile>.xml. A
 * multi-tenant layout adds a <tenant> level above <user>.
 */
public class UserProfiles {

    private static final Logger LOG = ESAPI.getLogger(UserProfiles.class);

    /** Location of the user profiles */
    private File m_path;

    /** Flag indicating the profile structure (tenant vs GUID). */
    private final boolean m_multiTenant;

    /**
     * Constructor.
     * 
     * @param path
     *            Location of the user profiles
     * @param a_multiTenant
     *            flag indicating if multi-tenant
     */
    public UserProfiles(File path, boolean a_multiTenant) {
        m_multiTenant = a_multiTenant;
        m_path = path;
    }

    public List<String> getAllTenants() {
        // only in multi-tenant
        if (!m_multiTenant) {
            // Returns null, not an empty list, when not multi-tenant; callers must check for it.
            return null;
        }

        List<String> tenants = new ArrayList<String>();

        // listFiles() returns null when the path is missing or not a directory; the result is then
        // an empty list.
        if (m_path.listFiles() != null) {
            // each directory is a tenant
            for (File file : m_path.listFiles()) {
                if (file.isDirectory()) {
                    tenants.add(file.getName());
                }
            }
        }

        return tenants;
    }

    /**
     * Provide list of ProfileUser.
     * 
     * @return Provide list of ProfileUser
     */
    public List<ProfileUser> getAllUsers() {
        List<ProfileUser> files = new ArrayList<ProfileUser>();
        if (m_multiTenant) {
            // getAllTenants() is non-null here because this branch runs only in multi-tenant mode.
            for (String tenant : getAllTenants()) {
                for (File guid : new File(m_path, tenant).listFiles()) {
                    if (guid.isDirectory()) {
                        files.add(new ProfileUser(guid.getName(), tenant));
                    }
                } // for each folders in the tenant dir
            } // for each tenant folders, we will check for the guid
        } else {
            if (m_path.listFiles() != null) {
                for (File file : m_path.listFiles()) {
                    if (file.isDirectory())
                        files.add(new ProfileUser(file.getName()));
                } // for the non multi-tenant option
            }
        }

        return files;
    }

    /**
     * Translate GUID to tenant. If the installation is not multi-tenant, then the tenant is an empty string.
     * 
     * @param a_guid
     *            is GUID (username)
     * @return tenant associated with the GUID (is blank if not multi-tenant)
     */
    public String getTenantByGUID(String a_guid) {
        // only in multi-tenant
        if (!m_multiTenant) {
            // The same empty string is returned when not multi-tenant and when the GUID is not
            // found, so callers cannot tell the two apart.
            return "";
        }

        for (String tenant : getAllTenants()) {
            for (File file : new File(m_path, tenant).listFiles()) {
                // Matches any entry name, file or directory. If the GUID appears under several
                // tenants, the first tenant in listing order is returned.
                if (file.getName().equals(a_guid)) {
                    return tenant;
                }
            }
        }

        // not found (bad GUID)
        return "";
    }

    /**
     * Provide list of environments associated with the user.
     * 
     * @param a_user
     *            name of user to check, cannot be null
     * @return list of environments
     */
    public List<String> getEnvironmentsByUser(ProfileUser a_user) {
        List<String> files = new ArrayList<String>();

        // valid name?
        if (!a_user.getName().equals("")) {
            try {
                // pick up children
                File tempFile = a_user.getFile(m_path);
                if (tempFile.listFiles() != null) {
                    // each directory is an environment
                    for (File file : tempFile.listFiles()) {
                        if (file.isDirectory()) {
                            // Reports the UUFile display name rather than the raw directory name.
                            files.add(new UUFile(file).getDisplayName());
                        }
                    }
                }
            } catch (IOException e) {
                // problem with the file structure
                LOG.error(Logger.EVENT_FAILURE, "Exception accessing user profile; user=" + a_user, e);
            }
        }

        return files;
    }

    /**
     * Provide list of profiles associated with an environment and user. Guaranteed to handle non-existent files.
     * 
     * @param a_user
     *            username
     * @param a_environment
     *            environment
     * @return list of filenames (may be empty, but not null)
     */
    public List<String> getProfilesByEnvironment(ProfileUser a_user, String a_environment) {
        List<String> profileNames = new ArrayList<String>();

        try {
            // Run through the files for that environment and user
            UUFile environmentDir = new UUFile(a_user.getFile(m_path), a_environment);
            if (environmentDir.getFile().isDirectory()) {
                // Only files ending in "xml" directly inside the environment directory are listed;
                // subdirectories are not searched.
                Iterator<File> profileFile = FileUtils.iterateFiles(environmentDir.getFile(), new String[] { "xml" },
                        false);
                while (profileFile.hasNext()) {
                    UUFile uuFile = new UUFile(profileFile.next());
                    String displayName = uuFile.getDisplayName();
                    // Strips from the last ".xml" onward, e.g. "sales.xml" gives "sales".
                    profileNames.add(displayName.substring(0, displayName.lastIndexOf(".xml")));
                }
            }
        } catch (IOException e) {
            // problem with the file structure
            LOG.error(Logger.EVENT_FAILURE, "Exception accessing user profile; user=" + a_user, e);
        }
        return profileNames;
    }

    /**
     * Delete the profile file associated with a particular environment and user. If it is the only profile of the
     * environment, the environment directory is deleted; if that is also the only environment of the user, the user
     * directory is deleted.
     * 
     * @param a_user
     *            username
     * @param a_environment
     *            environment
     * @param a_profile
     *            profile to delete file(s) for
     * @return true if file is deleted
     */
    public boolean deleteFile(ProfileUser a_user, String a_environment, String a_profile) {
        boolean profileIsDeleted = false;

        try {
            File userDir = a_user.getFile(m_path);
            UUFile envUUFile = new UUFile(userDir, a_environment);
            UUFile profUUFile = new UUFile(envUUFile.getFile(), a_profile + ".xml");
            boolean deleteUser = false;
            boolean deleteEnvironment = false;

            // delete logic depends on how many profiles/environments per user
            if (getProfilesByEnvironment(a_user, a_environment).size() == 1 && profUUFile.getFile().isFile()) {
                deleteEnvironment = true;

                if (getEnvironmentsByUser(a_user).size() == 1) {
                    deleteUser = true;
                }
            }

            // log message then delete
            if (deleteUser) {
                // remove user directory
                LOG.info(Logger.EVENT_UNSPECIFIED, "Deleting directory and contents at " + userDir.getAbsolutePath());
                // deleteQuietly returns false instead of throwing, so a failed delete only shows
                // in the return value.
                profileIsDeleted = FileUtils.deleteQuietly(userDir);
            } else if (deleteEnvironment) {
                // remove environment directory (not parents)
                LOG.info(Logger.EVENT_UNSPECIFIED, "Deleting directory and contents of " + envUUFile);
                profileIsDeleted = FileUtils.deleteQuietly(envUUFile.getFile());
            } else {
                // delete single profile
                LOG.info(Logger.EVENT_UNSPECIFIED, "Deleting directory and contents of " + profUUFile);
                profileIsDeleted = FileUtils.deleteQuietly(profUUFile.getFile());
            }
        } catch (IOException e) {
            // problem with the file structure
            LOG.error(Logger.EVENT_FAILURE, "Exception accessing user profile; user=" + a_user, e);
        }

        return profileIsDeleted;
    }

    /** Convenience method to test if this is a user or not */
    public boolean isUser(ProfileUser a_user) {
        boolean isUser = false;

        try {
            // True for any existing path, whether a file or a directory.
            isUser = a_user.getFile(m_path).exists();
        } catch (IOException e) {
            // problem with the file structure
            LOG.error(Logger.EVENT_FAILURE, "Exception accessing user profile; user=" + a_user, e);
        }

        return isUser;
    }

    public void deleteTenant(String tenantId) {
        if (m_multiTenant) {
            try {
                File tenantPath = FileUtil.getFile(m_path, tenantId);
                if (tenantPath.isDirectory()) {
                    if (LOG.isInfoEnabled()) {
                        // The directory size is walked only when info logging is on, because the
                        // whole tree has to be traversed.
                        long size = FileUtils.sizeOfDirectory(tenantPath);
                        LOG.info(Logger.EVENT_SUCCESS, "Removing tenant user profiles (" + size + " bytes), " + "path="
                                + tenantPath.getAbsolutePath());
                    }
                    // deleteDirectory throws on failure, and the exception is logged below.
                    // Outside multi-tenant mode this method does nothing.
                    FileUtils.deleteDirectory(tenantPath);
                } else {
                    LOG.info(Logger.EVENT_UNSPECIFIED, "Tenant delete request ignored, tenant=" + tenantId);
                }
            } catch (IOException e) {
                LOG.error(Logger.EVENT_FAILURE, "Failure to remove tenant user profiles, tenant=" + tenantId, e);
            }
        }
    }
}
