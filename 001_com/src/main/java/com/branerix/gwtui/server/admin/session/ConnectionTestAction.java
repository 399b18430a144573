/*
 * Tests a backend login for one user with the given connection settings and records the outcome as
 * a label key, an optional diagnostic message and a success flag. With an SSO authenticator, the
 * user is first resolved through it and then connected by UPN or by name; without one, name,
 * password and tenant are passed to backendAuthenticate. Failures are turned into label keys by
 * walking the exception cause chain. start() runs to completion before returning, and the getters
 * read the fields it leaves behind.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.gwtui.server.HasUser;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.erp.BackendConnection;
import com.branerix.gwtui.server.ln.ExceptionMapper;

import java.io.IOException;

import javax.net.ssl.SSLException;

public class ConnectionTestAction implements FormAction
{
    /**
     * start() writes the user and tenant into this spec before connecting, and the password too on
     * the non-SSO path, so the caller's spec object is changed by the test.
     */
    private final ConnectionSpecImpl m_connectionSpec;
    private final boolean m_useUPN;
    private final User m_user;
    private final HasUser m_authenticator;
    private String m_message = "";
    private boolean m_success = false;
    /**
     * Label key returned by getLabel(). start() replaces it on every path, so this initial value
     * is seen only before start() has run.
     */
    private String m_label = "msg.connection.error";


    public ConnectionTestAction( ConnectionSpecImpl connectionSpec, User user )
    {
        // With no authenticator, start() takes the name-and-password path.
        this( connectionSpec, user, false, null );
    }

    public ConnectionTestAction( ConnectionSpecImpl connectionSpec, User user, boolean useUPN, HasUser ssoAuthenticator )
    {
        m_connectionSpec = connectionSpec;
        m_user = user;
        m_useUPN = useUPN;
        m_authenticator = ssoAuthenticator;
    }


    @Override
    public void start()
    {
        BackendConnection connection = null;

        try
        {
            m_success = false;
            // A non-null authenticator selects the SSO path, on which the stored password is not
            // sent.
            if( m_authenticator != null )
            {
                User authUser = m_authenticator.isAuthenticated( m_user );
                if( authUser == null )
                {
                    // The authenticator rejected the user, so no connection is attempted and
                    // m_success stays false.
                    m_label = "mess.authenticate.fail";
                }
                else
                {
                    //
                    // login to 4GL by UPN or by name
                    //
                    m_connectionSpec.setUser( m_useUPN ? authUser.getUpn() : authUser.getName() );
                    m_connectionSpec.setTenant( authUser.getTenant() );
                    // connect() reports failure by throwing, so reaching the next line means the
                    // connection was opened.
                    connection = new BackendConnection( 0 );
                    connection.connect( m_connectionSpec );
                    m_success = true;
                    m_label = "msg.connection.ok";
                }
            }
            else
            {
                //
                // login to 4GL with name and password
                //
                m_connectionSpec.setUser( m_user.getName() );
                m_connectionSpec.setPassword( m_user.getPassword() );
                m_connectionSpec.setTenant( m_user.getTenant() );
                connection = new BackendConnection( 0 );
                // On this path a false result, not an exception, signals rejected credentials.
                if( connection.backendAuthenticate( m_connectionSpec ) )
                {
                    m_success = true;
                    m_label = "msg.connection.ok";
                }
                else
                {
                    m_label = "mess.authenticate.fail";
                }
            }
        }
        catch( Exception e )
        {
            m_message = "";
            // null means no label has been found yet, which keeps the cause walk below going.
            m_label = null;

            // find out what kind of error occurred
            Throwable caught = e;
            // Checks each exception in the cause chain, from the outermost inward, and stops at
            // the first that yields a label. For example, a RuntimeException wrapping an
            // IOException gets the config label on the second step.
            while( caught != null && m_label == null )
            {
                // SSLException is a subclass of IOException, so it must be tested first to get its
                // own label.
                if( caught instanceof SSLException )
                {
                    m_label = "mess.authenticate.fail.ssl";
                }
                else if( caught instanceof IOException )
                {
                    m_label = "mess.authenticate.fail.config";
                }
                else if( caught instanceof BaanConnectionException )
                {
                    if( caught.getCause() instanceof SSLException )
                    {
                        m_label = "mess.authenticate.fail.baanlogin.ssl";
                    }
                    else
                    {
                        // If the mapper returns null for this reason, the walk continues with the
                        // cause.
                        m_label = ExceptionMapper.getLabelCode( ( (BaanConnectionException)caught ).getReason() );
                        m_message = caught.getMessage();
                    }
                }

                // avoid reference to itself for endless loop!
                if( caught == caught.getCause() )
                {
                    break;
                }

                caught = caught.getCause();
            }

            // Nothing in the chain matched, so the label is the generic one and the report is the
            // outermost exception's message.
            if( m_label == null )
            {
                m_label = "mess.authenticate.fail.other";
                m_message = e.getMessage();
            }
        }
        finally
        {
            // Runs on every path, including failures and the case where the connection was used
            // only for authentication.
            if( connection != null )
            {
                connection.close();
            }
        }
    }


    @Override
    public boolean isBusy()
    {
        // Always false, because start() does all its work before it returns.
        return false;
    }


    @Override
    public String getLabel()
    {
        return m_label;
    }


    @Override
    public String getReport()
    {
        return m_message;
    }


    @Override
    public boolean isSuccessful()
    {
        return m_success;
    }

}
