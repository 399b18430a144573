package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.session.Activation;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.LogicalId;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.config.UserSettings;
import com.branerix.gwtui.server.config.WebuiProperties;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Builds ConnectionSpecImpl objects from configured environments, user settings and user profiles.
 * Remembers the profile used for the most recent spec.
 */
public class ConnectionSpecFactory
{
    private static final String MSG_EXPECTED_SECURITY = "mess.login.protocol";
    private static final String MSG_ENV_NOT_FOUND = "mess.login.no.environment";
    private static final String MSG_ENV_NAME_NOT_FOUND = "mess.login.environment";
    private static final String MSG_LID_NOT_FOUND = "mess.login.logicalid";

    private static final Logger LOG = ESAPI.getLogger(ConnectionSpecFactory.class);

    private final ConfigManager m_configManager;
    private final UserSettings m_userSettings;
    private final WebuiProperties m_properties;
    private final User m_user;
    private UserProfile m_profile;

    /**
     * Constructor.
     * @param a_configManager the configurationmanager to use for configuration settings.
     * @param a_user Information about the user calling the webservice.
     */
    public ConnectionSpecFactory(ConfigManager a_configManager, User a_user)
    {
        m_configManager = a_configManager;
        m_userSettings = m_configManager.getUserSettings(a_user);
        m_properties = m_configManager.getProperties();
        m_user = a_user;
    }

    /**
     * Create ConnectionSpecImpl using user settings and default environment.
     * @param a_secure True if connection is over https, otherwise false.
     * @throw LoginException when environment config could not be found.
     */
    public ConnectionSpecImpl createConnectionSpecFromUserSettings(boolean a_secure) throws LoginException
    {
        // The user's default environment wins. If that environment is missing or not allowed, a
        // LoginException is thrown with no fallback. A blank name falls back to the login default
        // environment.
        String environmentName = m_userSettings.getDefaultEnvironment(a_secure);
        Environment envObject;
        if (StringUtils.isNotBlank(environmentName))
        {
            envObject = getEnvironmentByName(environmentName, a_secure);
            // An empty profile name selects the user's default profile.
            return createConnectionSpecForEnvironment(a_secure, envObject, "");
        }
        else
        {
            return createConnectionSpecFromDefaultEnvironment(a_secure);
        }
    }

    /**
     * Create ConnectionSpecImpl using default environment.
     * @param a_secure True if connection is over https, otherwise false.
     * @throw LoginException when environment config could not be found.
     */
    public ConnectionSpecImpl createConnectionSpecFromDefaultEnvironment(boolean a_secure) throws LoginException
    {
        String environmentName = m_configManager.getProperties().getLoginSettings().getDefaultEnvironment();
        Environment envObject;
        if (StringUtils.isNotBlank(environmentName))
        {
            envObject = getEnvironmentByName(environmentName, a_secure);
        }
        else
        {
            // With no configured default, the first allowed environment in the list is used.
            // Throws if none is allowed.
            envObject = getFirstEnvironment(a_secure);
        }
        return createConnectionSpecForEnvironment(a_secure, envObject, "");
    }

    /**
     * Create ConnectionSpecImpl using logicalId and given user profile.
     * @param a_secure True if connection is over https, otherwise false.
     * @param a_logicalId for the desired environment.
     * @param a_profileName to use for connection settings.
     * @throw LoginException when environment config could not be found.
     */
    public ConnectionSpecImpl createConnectionSpecForLogicalId(boolean a_secure, String a_logicalId,
        String a_profileName) throws LoginException
    {
        Environment envObject = getEnvironmentFromLogicalId(a_logicalId, a_secure);

        return createConnectionSpecForEnvironment(a_secure, envObject, a_profileName);
    }

    /**
     * Create ConnectionSpecImpl using given named environment and given user profile.
     * @param a_secure True if connection is over https, otherwise false.
     * @param a_environmentName From configuration file for desired environment.
     * @param a_profileName to use for connection settings.
     * @throw LoginException when environment config could not be found.
     */
    public ConnectionSpecImpl createConnectionSpecForEnvironment(boolean a_secure, String a_environmentName,
        String a_profileName) throws LoginException
    {
        Environment environment = getEnvironmentByName(a_environmentName, a_secure);

        return createConnectionSpecForEnvironment(a_secure, environment, a_profileName);
    }

    /**
     * Returns null rather than throwing when no matching profile exists. m_profile is then left
     * null.
     */
    private ConnectionSpecImpl createConnectionSpecForEnvironment(boolean a_secure, Environment a_environment,
        String requestedProfile) throws LoginException
    {
        // Reset first so getUserProfile never reports the profile of an earlier spec after this
        // attempt fails.
        m_profile = null; // Reset current user profile

        ConnectionSpecImpl spec = null;
        if (a_environment != null)
        {
            // Find appropriate profile
            UserProfile profile;
            if (StringUtils.isNotBlank(requestedProfile))
            {
                // The requested profile must appear in the listed names. Otherwise the result is
                // null.
                profile = findUserProfile(a_environment.getName(), requestedProfile);
            }
            else
            {
                // Profile not specified, use defaults
                profile = getUserProfile(a_environment.getName());
            }
            if (profile != null)
            {
                spec = createConnectionSpec(a_environment, profile);
                m_profile = profile;
            }
        }
        return spec;
    }

    /**
     * Get the user profile used to create the latest connection spec.
     * @return Used profile or null if no profile was used or available.
     */
    public UserProfile getUserProfile()
    {
        return m_profile;
    }

    private Environment getFirstEnvironment(boolean a_secure) throws LoginException
    {
        List<Environment> envList = m_properties.getEnvironments();
        for (Environment envObject : envList)
        {
            if (checkEnvironmentAllowed(envObject, a_secure))
            {
                return checkforBackendAuth(envObject, a_secure);
            }
        }
        throw new LoginException(MSG_ENV_NOT_FOUND);
    }

    /**
     * A null environment is never allowed. Over a plain connection any activation passes. Over
     * https only environments with a secure activation pass. Activation.valueOf throws for an
     * activation name the enum does not define.
     */
    private boolean checkEnvironmentAllowed(Environment a_envObject, boolean a_secure)
    {
        boolean retval = false;
        if (a_envObject != null)
        {
            Activation activation = Activation.valueOf(a_envObject.getActivation());
            if (!a_secure || activation.isSecure())
            {
                retval = true;
            }
        }
        return retval;
    }


    private Environment getEnvironmentFromLogicalId(String a_logicalId, boolean a_secure)
        throws LoginException
    {
        Environment envObject = null;

        // An unknown logical id throws a LoginException. A known one goes through the same checks
        // as a named environment.
        LogicalId lid = m_configManager.getProperties().getLogicalIdAccessor().getByName(a_logicalId);
        if (lid != null)
        {
            envObject = getEnvironmentByName(lid.getEnvironment(), a_secure);
        }
        else
        {
            throw new LoginException(MSG_LID_NOT_FOUND, a_logicalId);
        }
        return envObject;
    }

    private Environment getEnvironmentByName(String a_environment, boolean a_secure) throws LoginException
    {
        // A missing environment and a disallowed one raise different messages, each carrying the
        // environment name.
        Environment envObject = m_properties.getNamedEnvironment(a_environment);
        // Check if environment could be found
        if (envObject != null)
        {
            if (checkEnvironmentAllowed(envObject, a_secure))
            {
                envObject = checkforBackendAuth(envObject, a_secure);
            }
            else
            {
                throw new LoginException(MSG_EXPECTED_SECURITY, a_environment);
            }
        }
        else
        {
            throw new LoginException(MSG_ENV_NAME_NOT_FOUND, a_environment);
        }
        return envObject;
    }

    /**
     * Over a plain connection, an environment with a secure activation is replaced by one whose
     * activation reads as baanlogin. Over https the environment is returned unchanged.
     */
    private Environment checkforBackendAuth(Environment a_environment, final boolean a_secure)
    {
        Environment environment;
        if (!a_secure)
        {
            Activation activation = Activation.valueOf(a_environment.getActivation());
            if (activation.isSecure())
            {
                // Overrides only getActivation. The configured environment object itself is not
                // modified here.
                environment = new Environment(a_environment)
                {
                    @Override
                    public String getActivation()
                    {
                        return Activation.baanlogin.name();
                    }
                };
            }
            else
            {
                environment = a_environment;
            }
        }
        else
        {
            environment = a_environment;
        }
        return environment;
    }

    private UserProfile getUserProfile(String a_environmentName)
    {
        // Profile choice order: the user's default for this environment, then the first listed
        // profile name, then "Default".
        String profileName = m_userSettings.getDefaultProfile(a_environmentName);
        if (profileName == null)
        {
            List<String> profiles = m_configManager.getUserProfileNames(m_user, a_environmentName, false);
            if (profiles.size() > 0)
            {
                profileName = profiles.get(0);
            }
            else
            {
                profileName = "Default";
            }
        }
        return m_configManager.getUserProfile(m_user, a_environmentName, profileName);
    }
    private UserProfile findUserProfile(String a_environmentName, String a_profileName)
    {
        UserProfile result = null;

        List<String> profiles = m_configManager.getUserProfileNames(m_user, a_environmentName, true);
        for (String name : profiles)
        {
            if (name.equals(a_profileName))
            {
                result = m_configManager.getUserProfile(m_user, a_environmentName, a_profileName);
                break;
            }
        }
        return result;
    }

    /**
     * Unlike the other factory methods, this performs no environment or security check and does
     * not set m_profile.
     */
    public ConnectionSpecImpl createConnectionSpec(Environment a_envObject, UserProfile a_profile)
    {
        ConnectionSpecImpl spec = new ConnectionSpecImpl();

        spec.setBackend(a_envObject.getHost());
        spec.setActivationType(a_envObject.getActivation());
        spec.setPort(a_envObject.getPort());
        spec.setBSE(a_envObject.getBse());
        spec.setApplication("LN UI");

        // Logs in with the UPN or with the plain name, as the environment specifies.
        spec.setUser(a_envObject.isUseUpn() ? m_user.getUpn() : m_user.getName());
        spec.setPassword(m_user.getPassword());

        String tenant = m_user.getTenant();
        // getTenant must not return null, or isEmpty throws.
        if (!tenant.isEmpty())
        {
            // Only assert SysAdmin privileges after it is established the user itself supplied credentials
            if ((tenant.equals(m_properties.getFarmTenant()) &&
                (m_user.hasSecurityRole("Infor-SystemAdministrator") || 
                 m_user.hasSecurityRole("LN-Administrator"))))
            {
                // If logging in as Farm Tenant, set the environment config
                // username, so general user operations are available
                LOG.always(Logger.SECURITY_SUCCESS, "Farm Tenant login by user: " + spec.getUser());
                // Farm tenant administrators connect under the environment's configured user name
                // but keep their own password. No tenant is set on the spec in this case.
                spec.setUser(a_envObject.getUserName());
            }
            else
            {
                spec.setTenant(tenant);
            }
        }
        
        String response = m_user.getResponse();
        // Must stay after the password is set above. A non-empty response replaces that password.
        if (!response.isEmpty())
        {
            spec.setPassword(response);
        }

        // Each profile value overrides the environment value only when it is non-null.
        spec.setBshellName(a_profile.getBshell() != null ? a_profile.getBshell() : a_envObject.getBshell());
        spec.setCommand(a_profile.getCommand() != null ? a_profile.getCommand() : a_envObject.getCommand());

        spec.setDaemonOptions("-lnui");

        return spec;
    }
}
