package com.branerix.pim.synchronizer.erpln;

/**
 * Constants for the property names used to configure the application This list is VERY similar to the SDK Connection Methods
 * and Properties.
 * 
 */
public final class ErpLnPropertyNames {
    /**
     * save as ConnectionPoint.
     */
    public static final String JCA_CONNECTIONPOINT = "JCA_CONNECTIONPOINT";
    /**
     * the host name.
     */
    public static final String JCA_HOSTNAME = "JCA_HOSTNAME";
    /**
     * connection protocol.
     */
    public static final String JCA_PROTOCOL = "JCA_PROTOCOL";
    /**
     * BInstance String (beta environment).
     */
    public static final String JCA_BSE = "JCA_BSE";
    /**
     * BShell String.
     */
    public static final String JCA_BSHELL = "JCA_BSHELL";
    /**
     * Remote procedure call program (e.g. rsh).
     */
    public static final String JCA_COMMAND = "JCA_COMMAND";
    /**
     * server port.
     */
    public static final String JCA_PORT = "JCA_PORT";
    /**
     * username.
     */
    public static final String JCA_USERNAME = "JCA_USERNAME";
    /**
     * password.
     */
    public static final String JCA_PASSWORD = "JCA_PASSWORD";
    /**
     * company.
     */
    public static final String JCA_COMPANY = "JCA_COMPANY";
    /**
     * tenant.
     */
    public static final String JCA_TENANT = "JCA_TENANT";
    /**
     * name of the service.
     */
    public static final String JCA_SERVICE = "JCA_SERVICE";

}
