/*
 * Deploys a workbench to WebSphere through the WebSphere admin client APIs. prepareArchive turns
 * the uploaded WAR into an EAR and keeps its File in m_earFile for the later DEPLOY.
 * executeCommand connects a WebsphereAdmin on every call and then runs DEPLOY or START. DEPLOY
 * accepts the default deployment task data and picks an install target from WebsphereSettings. It
 * then installs or redeploys the EAR through WebSphereTask with a time limit. In a Network
 * Deployment (ND) setup it also syncs the nodes, polls distribution status, and starts the app on
 * the application-server target. Otherwise it simply starts the app.
 */
package com.branerix.gwtui.server.deployer;

import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentTask;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.exception.WsException;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.config.WebsphereSettings;
import com.branerix.gwtui.server.util.EarUtil;
import com.branerix.gwtui.server.webserver.WebsphereAdmin;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * This class implements the Application Server interface in order to deploy workbenches to WebSphere.
 */
public class WebSphereApplicationServer implements ApplicationServer
{

    /** <code>ConfigManager</code> */
    private ConfigManager m_configManager;

    /** <code>File</code> */
    private File m_earFile = null;

    /** <code>WebsphereAdmin</code> */
    private WebsphereAdmin m_wsAdmin;

    
    private static final Logger LOG = ESAPI.getLogger( WebSphereApplicationServer.class );
    /**
     * Both limits are counts whose unit comes from the TimeUnit passed at each call site, here
     * MINUTES.
     */
    private static final int ASYNC_INSTALL = 20; // minutes

    private static final int ASYNC_STATUS = 1; // minute


    @Override
    public void init( ServletConfig a_config )
    {
        // deployApplication reads the WebSphere settings through m_configManager, so init must run
        // first.
        m_configManager = ContextListener.getConfigManager( a_config.getServletContext() );
    }


    @Override
    public ResponseMessage prepareArchive( String a_target, HttpServletRequest a_request ) throws DeployerException
    {
        // Create EAR File from war file
        try
        {
            // Any failure during conversion, not only I/O, is wrapped as a DeployerException.
            m_earFile = EarUtil.createEAR( a_request.getInputStream(), a_target );
        }
        catch ( Exception e )
        {
            throw new DeployerException( "Error converting .war to .ear", e );
        }

        return new ResponseMessage( ".war converted to .ear", 200 );
    }


    @Override
    public ResponseMessage executeCommand( String a_target, Command a_command, HttpServletRequest a_request, HttpServletResponse a_response ) throws DeployerException
    {
        // default response
        ResponseMessage rMessage = new ResponseMessage( "Executing command, nothing executed", 500 );
        
        // create Websphere Admin instance and connect
        m_wsAdmin = WebsphereAdmin.getInstance( m_configManager );
        // A fresh WebsphereAdmin is fetched and connected on every command. Both deployApplication
        // and startApplication use it through m_wsAdmin.
        m_wsAdmin.connect();

        // determine command and execute
        switch ( a_command )
        {
            case DEPLOY:
                // m_earFile is set only by prepareArchive, so prepareArchive must run before
                // DEPLOY.
                deployApplication( m_earFile.getAbsolutePath(), a_target, rMessage );
                break;
            // START works on an app already known to WebSphere and does not use the EAR.
            case START:
                startApplication( a_target, rMessage );
                break;

            default:
                break;
        }
        return rMessage;
    }
    
   
    @Override
    public boolean cleanup()
    {
        if ( m_earFile != null )
        {
            // The result is always true, whether or not the EAR file was present.
            EarUtil.deleteEarFile( m_earFile );
        }
        return true;
    }


    /**
     * Deploys the application to Websphere
     * 
     * @param a_earFilePath - <code>String</code>
     * @param a_appName - <code>String</code>
     * @param a_responseMessage - <code>ResponseMessage</code>
     * @throws DeployerException 
     */
    private void deployApplication( String a_earFilePath, final String a_appName, ResponseMessage a_responseMessage ) throws DeployerException
    {
        try
        {
            // deployment preferences with default bindings
            Hashtable<Object, Object> prefs = new Hashtable<Object, Object>();
            // The usedefaultbindings entry points to defaultBnd, so the virtual host added to it
            // afterwards is still seen by readArchive.
            prefs.put( "app.client.locale", Locale.getDefault() );
            Properties defaultBnd = new Properties();
            prefs.put( "usedefaultbindings", defaultBnd );
            defaultBnd.put( "defaultbinding.virtual.host", "default_host" );

            
            // readArchive loads the EAR with these preferences and exposes the deployment steps as
            // a series of tasks.
            AppDeploymentController controller = AppDeploymentController.readArchive( a_earFilePath, prefs );
            AppDeploymentTask task = controller.getFirstTask();

            // Each task's data is read and written back unchanged, accepting every default.
            // saveAndClose then stores the result back into the EAR at the same path.
            for ( ; task != null; task = controller.getNextTask() )
            {
                String[][] data = task.getTaskData();
                task.setTaskData( data );
            }

            // save and close
            controller.saveAndClose();

            // figure out target and do install
            WebsphereSettings wsSettings = m_configManager.getProperties().getWebsphereSettings();
            String installTarget;

            // In ND the target is the application-server target, with the web-server target
            // appended after "+" when one is set. Otherwise it is built from cell, node and
            // server; for example cell c1, node n1, server s1 give
            // "WebSphere:cell=c1,node=n1,server=s1". Outside ND the app is started later through
            // startApplication.
            if ( wsSettings.isND() )
            {
                installTarget = wsSettings.getASTarget();
                if ( !wsSettings.getWSTarget().isEmpty())
                {
                    installTarget += "+" + wsSettings.getWSTarget();
                }
            }
            else
            {
                installTarget = "WebSphere:cell=" + wsSettings.getCell() + ",node=" + wsSettings.getNode() + ",server=" + wsSettings.getServerName();
            }

            // Redeploy application if it already exists
            Hashtable installProperties = getInstallProperties( installTarget );
            ObjectName mbeanAppManagement = m_wsAdmin.getMBean( "AppManagement" );
            // If the app already exists it is stopped and redeployed; otherwise it is freshly
            // installed. Both paths go through the same WebSphereTask wrapper and use the same
            // install properties.
            boolean redeploy = m_wsAdmin.getSOAPconnection().checkIfAppExists( a_appName, new Hashtable(), null );

            WebSphereTask asyncInstall;
            if ( redeploy )
            {
                LOG.info( Logger.EVENT_UNSPECIFIED, "Deployment of existing workbench: stopping" );

                // The existing application is stopped before the redeploy task is created.
                m_wsAdmin.getSOAPconnection().stopApplication( a_appName, new Hashtable(), null );

                asyncInstall = new WebSphereTask( "InstallApplication", m_wsAdmin.getAdminClient(), mbeanAppManagement )
                {
                    void execute() throws WsException
                    {
                        LOG.info( Logger.EVENT_UNSPECIFIED, "Deployment of existing workbench: redeploying" );
                        m_wsAdmin.getSOAPconnection().redeployApplication( a_earFilePath, a_appName, installProperties, null );
                    }
                };
            }
            else
            {
                asyncInstall = new WebSphereTask( "InstallApplication", m_wsAdmin.getAdminClient(), mbeanAppManagement )
                {
                    void execute() throws WsException
                    {
                        LOG.info( Logger.EVENT_UNSPECIFIED, "Deployment of new workbench: installing" );
                        m_wsAdmin.getSOAPconnection().installApplication( a_earFilePath, a_appName, installProperties, null );
                    }
                };
            }

            // run the install with a 20 minute timeout
            WebSphereTask.Result installResult = asyncInstall.runOnce( ASYNC_INSTALL, TimeUnit.MINUTES );
            // A null result is reported as a timeout within the 20-minute limit, and a non-null
            // result that is not completed is reported with its details. Both cases set a 500
            // response without throwing.
            if ( installResult == null || !installResult.isCompleted() )
            {
                String error = "Error installing workbench " + a_appName;
                if ( installResult != null )
                {
                    error = error + ", result=" + installResult;
                }
                else
                {
                    error = error + ", timeout occurred";
                }
                LOG.error( Logger.EVENT_FAILURE, error );
                a_responseMessage.setResponseMessage( error );
                a_responseMessage.setResponseCode( 500 );
            }
            // ND
            else if ( wsSettings.isND() )
            {
                // MULTISYNC
                LOG.info( Logger.EVENT_UNSPECIFIED, "Deployment of new workbench: distribution" );
                // multiSync with TRUE asks the DeploymentManager to synchronise the nodes so that
                // the new EAR reaches them before distribution is polled.
                m_wsAdmin.getAdminClient().invoke( m_wsAdmin.getMBean( "DeploymentManager" ), "multiSync", new Object[] { Boolean.TRUE }, new String[] { Boolean.class.getName() } );

                // Each run of this task waits five seconds and then asks for the distribution
                // status. The WebSphereTask result tells whether distribution is still pending.
                WebSphereTask asyncDistribution = new WebSphereTask( "AppDistributionNode", m_wsAdmin.getAdminClient(), mbeanAppManagement )
                {
                    void execute() throws Exception
                    {
                        LOG.info( Logger.EVENT_UNSPECIFIED, "Deployment of new workbench: sleep and check distribution" );
                        Thread.sleep( 5000 );
                        m_wsAdmin.getSOAPconnection().getDistributionStatus( a_appName, new Hashtable<Object, Object>(), null );
                    }
                };

                // attempt 20 times, check each minute
                int maxTry = 20;
                WebSphereTask.Result distributeResult = asyncDistribution.run( ASYNC_STATUS, TimeUnit.MINUTES );
                // At most 20 runs are made in all. After run k that is still pending, maxTry drops
                // to 20 - k, so after the 20th pending run it reaches 0. The result is then set to
                // null and reported as a timeout.
                while ( distributeResult != null && distributeResult.isDistributePending() )
                {
                    if ( --maxTry == 0 )
                    {
                        distributeResult = null;
                    }
                    else
                    {
                        distributeResult = asyncDistribution.run( ASYNC_STATUS, TimeUnit.MINUTES );
                    }
                }
                // The repeated task's cleanup runs once after polling ends, whatever the outcome.
                asyncDistribution.cleanup();

                // if everything ok, start the app
                if ( distributeResult == null || !distributeResult.isCompleted() )
                {
                    String error = "Error distributing workbench " + a_appName;
                    if ( distributeResult != null )
                    {
                        error = error + ", result=" + distributeResult;
                    }
                    else
                    {
                        error = error + ", timeout occurred or distribution failed";
                    }
                    a_responseMessage.setResponseMessage( error );
                    a_responseMessage.setResponseCode( 500 );
                    LOG.error( Logger.EVENT_FAILURE, error );
                }
                else
                {
                    // start app in specific node
                    m_wsAdmin.getAdminClient().invoke( mbeanAppManagement, "startApplication", new Object[] { a_appName, wsSettings.getASTarget(), new Hashtable<Object, Object>(), null }, new String[] { String.class.getName(), String.class.getName(), Hashtable.class.getName(), String.class.getName() } );
                    // The invoke above starts the app only on the application-server target, not
                    // on the web-server part of installTarget.
                    String message = "Started application=" + a_appName;
                    a_responseMessage.setResponseMessage( message );
                    a_responseMessage.setResponseCode( 200 );
                    LOG.info( Logger.EVENT_SUCCESS, message );
                }
            }
            else
            {
                // not ND, just start the application
                startApplication( a_appName, a_responseMessage );
            }
        }
        catch ( Exception e )
        {
            // Any exception, including one from startApplication, becomes a 500 on the message and
            // is rethrown as a DeployerException.
            String error = "Error deploying web application " + a_appName;
            a_responseMessage.setResponseMessage( error );
            a_responseMessage.setResponseCode( 500 );
            throw new DeployerException( error, e );
        }
    }


    private Hashtable getInstallProperties( String target )
    {
        // map application to its target
        Hashtable module2server = new Hashtable();
        // The "*" key maps every module in the EAR to the one target string.
        module2server.put( "*", target );
        Hashtable properties = new Hashtable();
        properties.put( "moduleToServer", module2server );
        return properties;
    }


    /**
     * Starts application
     * 
     * @param a_appName - <code>String</code>
     * @param a_responseMessage - <code>ResponseMessage</code>
     * @throws DeployerException 
     */
    private void startApplication( String a_appName, ResponseMessage a_responseMessage ) throws DeployerException
    {
        try
        {
            Hashtable<Object, Object> prefs = new Hashtable<Object, Object>();
            // The app must already exist; otherwise a 500 "Not found" is set without an exception.
            if ( m_wsAdmin.getSOAPconnection().checkIfAppExists( a_appName, prefs, null ) )
            {
                // start the Application
                String startValue = m_wsAdmin.getSOAPconnection().startApplication( a_appName, prefs, null );
                // A non-empty string from startApplication counts as success and gives 200; null
                // or empty gives 500.
                if ( StringUtils.isNotEmpty( startValue ) )
                {
                    String message = "Started application=" + a_appName;
                    a_responseMessage.setResponseMessage( message );
                    a_responseMessage.setResponseCode( 200 );
                    LOG.info( Logger.EVENT_SUCCESS, message );
                }
                else
                {
                    String message = "Error starting application=" + a_appName;
                    a_responseMessage.setResponseMessage( message );
                    a_responseMessage.setResponseCode( 500 );
                    LOG.error( Logger.EVENT_FAILURE, message );
                }
            }
            else
            {
                String message = "Not found: application=" + a_appName;
                a_responseMessage.setResponseMessage( message );
                a_responseMessage.setResponseCode( 500 );
                LOG.error( Logger.EVENT_FAILURE, message );
            }
        }
        catch ( AdminException e )
        {
            // Only AdminException is caught here; the message is set to 500 before the exception
            // is rethrown.
            String error = "Exception starting application=" + a_appName;
            a_responseMessage.setResponseMessage( error );
            a_responseMessage.setResponseCode( 500 );
            LOG.error( Logger.EVENT_FAILURE, error, e );
            throw new DeployerException( error, e );
        }
    }

}
