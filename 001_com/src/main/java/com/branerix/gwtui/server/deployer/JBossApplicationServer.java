/*
 * Receives an uploaded WAR, prepares it for JBoss, and on DEPLOY hands it to JBossAdmin.
 * prepareArchive copies the request body into a fresh temp directory and unpacks it. It writes a
 * configuration.properties into the archive pointing at a per-workbench config directory, re-zips
 * the archive in place, and writes a log4j.xml into that directory. The fields m_warFile and
 * m_configDir carry this state from prepareArchive to executeCommand, so calls must run in the
 * order init, prepareArchive, then executeCommand. cleanup, which DEPLOY calls itself, removes the
 * temp directory and clears m_warFile.
 */
package com.branerix.gwtui.server.deployer;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.util.FileUtil;
import com.branerix.gwtui.server.util.ZipUtil;
import com.branerix.gwtui.server.webserver.JBossAdmin;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * This class implements the Application Server interface in order to deploy workbenches to JBoss.
 */
public class JBossApplicationServer implements ApplicationServer
{
    /** <code>ConfigManager</code> */
    private ConfigManager m_configManager;

    /** <code>File</code> */
    private File m_warFile;
    
    /** <code>File</code> */
    private File m_configDir;

    private static final Logger LOG = ESAPI.getLogger( JBossApplicationServer.class );


    @Override
    public void init( ServletConfig a_config )
    {
        // createConfProperties and deployApplication both read m_configManager, so init must run
        // before either is reached.
        m_configManager = ContextListener.getConfigManager( a_config.getServletContext() );
    }


    @Override
    public ResponseMessage prepareArchive( String a_target, HttpServletRequest a_request ) throws DeployerException
    {
        try
        {
            // copy the archive input stream to a local application archive file
            m_warFile = FileUtil.getFile( FileUtil.createTempDirectory( "war-", "" ), a_target + ".war" );
            // The whole request body is taken as the archive bytes. For target "wb1" the file is
            // wb1.war inside a new temp directory whose name starts with "war-".
            FileUtils.copyInputStreamToFile( a_request.getInputStream(), m_warFile );
        }
        catch ( IOException ex )
        {
            LOG.error( Logger.EVENT_FAILURE, "Failed to prepare archive for " + a_target + " and deployment is aborted", ex );
            throw new DeployerException( "Failed while copying the WAR File" );
        }

        if ( m_warFile.exists() )
        {

            // createConfProperties rewrites m_warFile in place and sets m_configDir. It reports an
            // I/O failure by throwing DeployerException, which leaves this method without reaching
            // the success response.
            if ( !createConfProperties( a_target ) )
            {
                LOG.error( Logger.EVENT_FAILURE, "Failed to create Configuration.properties for the warFile" );
            }
            else
            {
                try
                {
                    // The ${jboss.server.log.dir} text is written literally into log4j.xml, so it
                    // is expanded when that file is read. For "wb1" the log file becomes wb1.txt
                    // in the server's log directory.
                    String configPath = "${jboss.server.log.dir}/" + a_target + ".txt";
                    // m_configDir was set by the successful createConfProperties call just above.
                    // A failure here is only logged, and the method still returns 200.
                    Log4jManager.createLog4JConfig( configPath, m_configDir );
                }
                catch ( IOException e )
                {
                    LOG.error( Logger.EVENT_FAILURE, "Failed to create the log4j.xml config file" );
                }
            }
            LOG.info( Logger.EVENT_UNSPECIFIED, "Created archive for " + a_target + " and is ready for deployment" );
            // else done
            return new ResponseMessage( "Created archive, and is ready for deployment", 200 );
        }
        else
        {
            LOG.error( Logger.EVENT_FAILURE, "Failed to create archive for " + a_target + " and deployment is aborted" );
            // else failure!
            return new ResponseMessage( "Failed while copying the WAR File", 500 );
        }
    }


    @Override
    public ResponseMessage executeCommand( String a_target, Command a_command, HttpServletRequest a_request, HttpServletResponse a_response )
    {
        // defaults to failed
        ResponseMessage rMessage = new ResponseMessage( "Executing command, nothing executed", 500 );

        // execute depending upon the command
        switch ( a_command )
        {
            // DEPLOY is the only command acted on; every other command returns the default 500
            // message untouched.
            case DEPLOY:
                // JBossAdmin records the outcome in rMessage. cleanup then deletes the temp
                // directory whatever the outcome, so m_warFile is null afterwards and another
                // prepareArchive is needed before the next DEPLOY.
                deployApplication( a_target, rMessage );
                // delete existing artifacts
                cleanup();
                break;

            default:
                break;
        }
        return rMessage;
    }


    @Override
    public boolean cleanup()
    {
        // cleanup
        boolean success = true;
        // The null guard lets cleanup be called more than once. Deleting the parent removes the
        // whole temp directory, including the WAR and any unpacked folder left next to it.
        if ( m_warFile != null )
        {
            // use the parent directory of the war file as it is a temp directory
            success = FileUtils.deleteQuietly( m_warFile.getParentFile() );
            m_warFile = null;
        }
        return success;
    }


    /**
     * Deploys the application to JBoss
     * 
     * @param a_target - <code>String</code>
     * @param a_rMessage - <code>ResponseMessage</code>
     */
    private void deployApplication( String a_target, ResponseMessage a_rMessage )
    {
        JBossAdmin admin = JBossAdmin.getInstance( m_configManager );
        admin.deploy( a_rMessage, m_warFile, a_target );
        
    }


    /**
     * Creates the configuration.properties with location of configuration
     * 
     * @param a_target
     * @return <code>true</code> when the file was created
     * @throws DeployerException
     */
    private boolean createConfProperties( String a_target ) throws DeployerException
    {

        try
        {
            // The unpacked folder is a sibling of the WAR inside the same temp directory, so
            // cleanup's parent delete also covers it.
            File unpackedWar = FileUtil.getFile( m_warFile.getParentFile(), a_target );
            // Extract war file
            ZipUtil.unpack( m_warFile, unpackedWar );
            // configuration.properties, log4j.properties
            File workbenchConfigDir = new File( m_configManager.getConfigDir(), "workbenches" );
            // forceMkdir creates missing parents. That guarantees the "workbenches" directory
            // exists, which Log4jManager needs because it creates m_configDir with a single-level
            // mkdir.
            FileUtils.forceMkdir( workbenchConfigDir );
            m_configDir = FileUtil.getFile( workbenchConfigDir, a_target );
            
            // Prepare configuration.properties
            File confProperties = new File( unpackedWar, "configuration.properties" );
            // Backslashes are turned into forward slashes because java.util.Properties treats a
            // backslash as an escape. For example, C:\cfg\workbenches\wb1 is written as
            // ConfigPath=C:/cfg/workbenches/wb1.
            FileUtils.writeStringToFile( confProperties, "ConfigPath=" + m_configDir.getAbsolutePath().replace( '\\', '/' ), "UTF-8" );

            // The original WAR must be gone before the re-zip writes to the same path. The new
            // archive is built from the unpacked tree, so it now contains
            // configuration.properties.
            FileUtils.forceDelete( m_warFile );
            // Re-Zip
            ZipUtil.zipFile( m_warFile, unpackedWar );
            FileUtils.deleteDirectory( unpackedWar );

            LOG.info( Logger.EVENT_SUCCESS, "Successfully created configuration properties file" );
            return true;
        }
        catch ( IOException e )
        {
            LOG.error( Logger.EVENT_FAILURE, "Failed to create Configuration properties file", e );
            throw new DeployerException( "Failed to create configuration properties file", e );
        }

    }
}
