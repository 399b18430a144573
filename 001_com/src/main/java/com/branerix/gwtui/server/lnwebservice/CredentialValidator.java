/*
 * Chooses how user credentials are checked, based on the configured authentication type. SSO_IWA
 * yields a Windows logon checker, SSO_ADFS yields a BasicStsClient built from the configured
 * directory, and any other type yields a checker that authenticates nobody. Each result is used
 * through the HasUser interface, where a null User means the credentials were not accepted.
 */
package com.branerix.gwtui.server.lnwebservice;

import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.HasUser;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.ifs.BasicStsClient;
import com.branerix.gwtui.server.login.IwaUtils;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

/**
 * Base class for validate credentials.
 */
public abstract class CredentialValidator
{

    /**
     * A new validator is created on every call; nothing is cached.
     */
    public static HasUser getInstance(ConfigManager configManager)
    {
        HasUser instance;
        AuthenticationType authType = configManager.getProperties().getAuthenticationType();
        
        if (authType ==  AuthenticationType.SSO_IWA)
        {
            instance = new IwaValidator();
        }
        else if (authType ==  AuthenticationType.SSO_ADFS)
        {
            instance = new BasicStsClient(configManager.getIfsConfigDir());
        }
        else
        {
            instance = new DefaultValidator();
        }
        return instance;
    }

    /**
     * Validates using waffle provider.
     */
    private static class IwaValidator implements HasUser
    {
        public IwaValidator()
        {
            m_iwaProvider = new WindowsAuthProviderImpl();
        }
        
        @Override
        public User isAuthenticated(User user)
        {
            User authUser = null;
            IWindowsIdentity id = null;
            try
            {
                id = m_iwaProvider.logonUser(user.getName(), user.getPassword());
                if(id != null)
                {
                    authUser = IwaUtils.getUser(id.getFqn());
                }
                else
                {
                    LOG.error(Logger.EVENT_FAILURE, "Failure to authenticate " + user);
                }
            }
            catch (RuntimeException e)
            {
                LOG.error(Logger.EVENT_FAILURE, "Failure to authenticate " + user, e);
            }
            return authUser;
        }

        @Override
        public String toString()
        {
            // Describes the validator using the computer name reported by the provider, so each
            // call queries the provider again.
            return "Windows Authentication ("+ m_iwaProvider.getCurrentComputer().getComputerName()+ ")";
        }
        private final IWindowsAuthProvider m_iwaProvider;
        private static final Logger LOG = ESAPI.getLogger(IwaValidator.class);
    }
    
    /**
     * Lets the application perform authentication
     */
    private static class DefaultValidator implements HasUser
    {
        public DefaultValidator()
        {
            
        }

        @Override
        public User isAuthenticated(User user)
        {
            return null;            
        }        
    }
}
