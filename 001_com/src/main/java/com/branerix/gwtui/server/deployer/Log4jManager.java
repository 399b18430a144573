/*
 * Renders a log4j.xml into a workbench config directory from a StringTemplate group on the
 * classpath. The given log path fills the template's configPath attribute. JBossApplicationServer
 * and TomcatApplicationServer each call it after they prepare an archive.
 */
package com.branerix.gwtui.server.deployer;

import java.io.File;
import java.io.IOException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;

/**
 * Log4jManager creates the log4j.xml configuration file for workbenches.
 */
public class Log4jManager
{
    private static final String TEMPLATE = "com/branerix/gwtui/server/deployer/log4j.stg";
    private static final char DELIMITER = '$';

    private static final Logger LOG = ESAPI.getLogger( Log4jManager.class );

    public static void createLog4JConfig( String a_configPath, File a_configDir ) throws IOException
    {
        if ( !a_configDir.exists() )
        {
            // mkdir creates only the last level, so the parent of a_configDir must already exist;
            // otherwise an IOException is thrown.
            if ( !a_configDir.mkdir() )
            {
                LOG.error( Logger.EVENT_FAILURE, "Failed to create Log4J log file configDir: " + a_configDir.getAbsolutePath() );
                throw new IOException( "Failed to create Log4J log file configDir" );
            }
        }

        File log4j = new File( a_configDir, "log4j.xml" );
        // The group path is resolved on the classpath, and '$' is used as both the start and end
        // delimiter of template expressions.
        STGroupFile group = new STGroupFile( TEMPLATE, DELIMITER, DELIMITER );
        group.registerRenderer( String.class, new StringRenderer() );
        ST template = group.getInstanceOf( "log4j_xml" );

        template.add( "configPath", a_configPath );
        template.write( log4j, null );
        LOG.info( Logger.EVENT_SUCCESS, "Created log4j.xml config file" );
    }
}
