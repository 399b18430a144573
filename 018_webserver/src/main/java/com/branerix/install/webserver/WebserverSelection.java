package com.branerix.install.webserver;

import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;

import java.util.Vector;

/**
 * Utils to decide which webserver for which adapter
 */
public class WebserverSelection
{
    /**
     * Parallel to webserverKeys: entry i of each names the same server.
     */
    private static final String[] webservers = {
		    							WebserverProperties.TOMCAT,
    			                        WebserverProperties.JBOSS};

    private static final String[] webserverKeys = {
		    										"Tomcat",
		                                            "JBoss"};

    /**
     * Uses the following algorithm to decide which webserver is selected for an adapter.
     *
     * 1. The adapter is already installed: use the existing webserver
     * 2. The chosen features: works only if *only* one webserver feature is chosen
     * 3. The installed webservers: works only if exactly one webserver is already installed
     * Returns null if no decision is possible.
     */
    public static String GetSelectedWebserver(InstallerSupport support)
    {
        int count = 0;

        InstallableUnit iu = support.getCurrentIU();

        InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();

        String ws = "";

        InstallableUnit existingIU = null;

        if (existingIUs != null)
        {
	        existingIU = existingIUs.containsValue("Key", iu.getKey());
	        if (existingIU != null)
	        {
		        Vector<InstallableUnit.Depend> dvector =  existingIU.getDependencyList();

		        for (InstallableUnit.Depend d : dvector)
		        {
		            for (int i = 0; i < webservers.length; i++)
		            {
		                // The first dependency of the installed adapter that names a known server
		                // decides, ahead of any feature choice.
		                if (d.key.equals(webserverKeys[i]))
		                {
		                	ws = webservers[i];
		                	return ws;
		                }
		            }
		        }
	        }
        }

        // Let's have the chosen features decide
        count = 0;
        for (int i=0; i < webservers.length; i++)
        {
        	// Split on commas with exact matching, so a feature with surrounding spaces does not
        	// match.
        	String features = support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
        	String[] featureList = features.split(",");

            for (String feature: featureList)
            {
            	if (feature.equals(webserverKeys[i]))
            	{
                	ws = webservers[i];
                	count++;
            	}
            }
        }

        // Both servers chosen, or one listed twice, gives a count of two, so the decision falls to
        // the installed servers.
        if (count == 1)
        {
        	return ws;
        }

        // Decide only if exactly one webserver is already installed
        count = 0;
        if (existingIUs != null)
        {
	        for (int i=0; i < webservers.length; i++)
	        {
	            InstallableUnit iuProp = existingIUs.containsValue("Key", webserverKeys[i]);

	            if (iuProp != null)
	            {
	            	ws = webservers[i];
	                count++;
	            }
	        }
        }

        // Two installed servers, or none, give no decision.
        if (count == 1)
        {
        	return ws;
        }

        // Callers must handle null.
        return null;
    }
}
