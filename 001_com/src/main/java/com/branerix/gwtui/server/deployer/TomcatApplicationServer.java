/*
 * Deploys a workbench to Tomcat by unpacking the uploaded WAR under a shared web directory and
 * driving Tomcat's manager through TomcatAdmin. init derives the config home and web directories
 * from the ConfigManager. prepareArchive stops and removes any earlier copy of the app, then
 * unpacks the new WAR in place. It also writes META-INF/context.xml, and writes log4j.xml into the
 * per-workbench config directory. executeCommand turns LIST, DEPLOY, START and STOP into manager
 * calls. The URL-based commands are then sent over a digest-authenticated connection. DEPLOY
 * relies on the context.xml that prepareArchive wrote, so prepareArchive must come first.
 */
package com.branerix.gwtui.server.deployer;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.util.FileUtil;
import com.branerix.gwtui.server.util.ZipUtil;
import com.branerix.gwtui.server.webserver.TomcatAdmin;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;

/**
 * This class implements the Application Server interface in order to deploy workbenches to Tomcat.
 */
public class TomcatApplicationServer implements ApplicationServer
{
    private static final Logger LOG = ESAPI.getLogger( TomcatApplicationServer.class );

    private ConfigManager m_configManager;

    private File m_workbenchHome;
    private File m_workbenchWeb;
    private File m_warFile;


    @Override
    public void init( ServletConfig a_config )
    {
        m_configManager = ContextListener.getConfigManager( a_config.getServletContext() );
        m_workbenchHome = new File( m_configManager.getConfigDir(), "workbenches" );
        // For target "wb1" the app lives in <configDir>/workbenches/web/wb1 and its settings live
        // in <configDir>/workbenches/wb1.
        m_workbenchWeb = new File( m_configManager.getConfigDir(), "workbenches/web" );
    }


    @Override
    public ResponseMessage prepareArchive( String a_target, HttpServletRequest a_request ) throws DeployerException
    {
        File warDir;
        try
        {
            // stop app and delete existing web application if it exists
            warDir = FileUtil.getFile( m_workbenchWeb, a_target );
            // If an earlier copy exists, the app is stopped before its folder is deleted. The STOP
            // result is not checked, and a null response is passed because STOP does not use it.
            if ( warDir.exists() )
            {
                // stop before deleting to help avoid file locking problems on Windows
                executeCommand( a_target, Command.STOP, a_request, null );
                LOG.debug( Logger.EVENT_UNSPECIFIED, "prepareArchive: deleting dir=" + warDir );
                FileUtils.deleteDirectory( warDir );
            }

            // copy the archive input stream to a local application archive file
            m_warFile = FileUtil.getFile( warDir, a_target + ".war" );
            LOG.debug( Logger.EVENT_UNSPECIFIED, "prepareArchive: creating file=" + m_warFile );
            // copyInputStreamToFile creates warDir and its parents. The WAR therefore sits inside
            // the folder it is unpacked into, for example web/wb1/wb1.war.
            FileUtils.copyInputStreamToFile( a_request.getInputStream(), m_warFile );

            LOG.debug( Logger.EVENT_UNSPECIFIED, "prepareArchive: unzipping file=" + m_warFile + ", size=" + m_warFile.length() );
            ZipUtil.unpack( m_warFile, warDir );
            
            // make context.xml, log4j.xml
            File configDir = FileUtil.getFile( m_workbenchHome, a_target );
            // context.xml is written after unpacking, so the generated file is the one left at
            // META-INF/context.xml.
            makeContextXML( m_workbenchWeb, a_target, configDir.getPath() );
            String logfile = "${catalina.base}/logs/" + a_target + ".txt";
            // The parent of configDir ("workbenches") already exists, because the copy above
            // created web/<target> beneath it. That satisfies Log4jManager's single-level mkdir.
            Log4jManager.createLog4JConfig( logfile, configDir );

            return new ResponseMessage( "Transferring Web Application Archive Completed", 200 );
        }
        catch ( IOException e )
        {
            String message = "Exception preparing archive for " + a_target;
            LOG.error( Logger.EVENT_FAILURE, message, e );
            throw new DeployerException( message, e );
        }
    }


    @Override
    public ResponseMessage executeCommand( String a_target, Command a_command, HttpServletRequest a_request, HttpServletResponse a_response ) throws DeployerException
    {
        // defaults to failed, each handler knows what's a success and sets it appropriately
        ResponseMessage rMessage = new ResponseMessage( "Failed to execute command: " + a_command.toString(), 500 );

        HttpURLConnection connection = null;

        try
        {
            String targetUrl = null;
            // Each handler receives rMessage and is responsible for setting the success code. Any
            // command left unhandled keeps the 500 default.
            TomcatAdmin admin = TomcatAdmin.getInstance( m_configManager );
            switch ( a_command )
            {
                case LIST:
                    // LIST works directly on the servlet response and yields no URL, so no manager
                    // connection is opened for it.
                    admin.list( a_request, a_response, rMessage );
                    // if it was list, we don't need the connection
                    break;
                // The context.xml path is the one prepareArchive generated; if prepareArchive has
                // not run, no such file is there.
                case DEPLOY:
                    // http://<server_domain>:<server_port>/manager/deploy?path=/<application_path>&config=<path_to_context.xml>
                    targetUrl = admin.deploy( a_request, a_target, getContextXml( m_workbenchWeb, a_target ).getPath(), rMessage );
                    break;
                case START:
                    // http://<server_domain>:<server_port>/manager/start?path=/<application_path>
                    targetUrl = admin.start( a_request, a_target, rMessage );
                    break;
                case STOP:
                    // http://<server_domain>:<server_port>/manager/stop?path=/<application_path>
                    targetUrl = admin.stop( a_request, a_target, rMessage );
                    break;

                default:
                    break;
            }

            // targetUrl is null for LIST, but that's handled above
            if ( targetUrl != null )
            {
                // digestAuthenticate may return null, in which case only the handler's own message
                // and code remain.
                connection = admin.digestAuthenticate( targetUrl );
                if ( connection != null )
                {
                    int response = connection.getResponseCode();
                    // The manager's HTTP status is only appended to the text; the response code
                    // stays whatever the handler set. Example: "... - Response code: 200".
                    rMessage.setResponseMessage( rMessage.getResponseMessage() + " - Response code: " + response );
                }
            }
        }
        
        catch ( IOException e )
        {
            // I/O errors from the admin calls or the connection are wrapped, and the finally block
            // still closes any open connection.
            throw new DeployerException( e );
        }

        finally
        {
            if ( connection != null )
            {
                connection.disconnect();
            }
        }

        return rMessage;
    }


    void makeContextXML( File a_workbenchWeb, String a_target, String a_configDir ) throws IOException
    {
        File contextFile = getContextXml( a_workbenchWeb, a_target );
        FileUtils.forceMkdir( contextFile.getParentFile() );

        // tomcat.stg is loaded relative to this class's package as UTF-8, with '$' as both
        // delimiters.
        STGroupFile group = new STGroupFile( getClass().getResource( "tomcat.stg" ), "UTF-8", '$', '$' );
        group.registerRenderer( String.class, new StringRenderer() );
        ST contextXml = group.getInstanceOf( "context_xml" );
        // For target "wb1", docBase is web/wb1 (the unpacked app), path is "wb1", and configPath
        // is the workbench config directory passed by prepareArchive.
        contextXml.add( "docBase", FileUtil.getFile( a_workbenchWeb, a_target ).getPath() );
        contextXml.add( "path", a_target );
        contextXml.add( "configPath", a_configDir );

        contextXml.write( contextFile, null );
    }


    @Override
    public boolean cleanup()
    {
        // cleanup
        boolean success = true;
        if ( m_warFile != null )
        {
            // Only the WAR file is deleted. The unpacked application next to it stays in place,
            // because it is what Tomcat serves.
            success = FileUtils.deleteQuietly( m_warFile );
            m_warFile = null;
        }
        return success;
    }


    private static File getContextXml( File a_workbenchWeb, String a_target ) throws IOException
    {
        // The context file sits inside the unpacked app, for example web/wb1/META-INF/context.xml.
        return FileUtil.getFile( a_workbenchWeb, a_target + "/META-INF/context.xml" );
    }
}
