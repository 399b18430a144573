package com.branerix.gwtui.server.deployer;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Defines the methods required by the deployer to deploy the generated workbench to various application servers such as ASW, WebSphere.
 *
 */
public interface ApplicationServer
{
    /**
     * Initializes the application server as it is instantiated
     * 
     * @param a_config - <code>ServletConfig</code>
     */
    public void init( ServletConfig a_config );
    
    /**
     * Prepares the workbench based upon the type of server
     * 
     * @param a_target - <code>String</code>
     * @param a_request - <code>HttpServletRequest</code> carrying the archive
     * @return <code>ResponseMessage</code>
     * @throws DeployerException if an error occurs creating the application archive
     */
    public ResponseMessage prepareArchive( String a_target, HttpServletRequest a_request ) throws DeployerException;
    
    /**
     * Executes the applications server commands such as deploy, start and stop
     * 
     * @param a_target - <code>String</code>
     * @param a_command - <code>Command</code>
     * @param a_request - <code>HttpServletRequest</code>
     * @param a_response - <code>HttpServletResponse</code>
     * @return <code>ResponseMessage</code>
     * @throws DeployerException if an error occurs executing the command
     */
    public ResponseMessage executeCommand( String a_target, Command a_command, HttpServletRequest a_request, HttpServletResponse a_response ) throws DeployerException;
    

    /**
     * Clean up temporary archive to deploy 
     * @return <code>boolean</code>
     */
    public boolean cleanup();
}
