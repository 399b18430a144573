/*
 * Finds the Tomcat installation unpacked for the tests. It takes the location the test classes
 * were loaded from and steps up to the parent build directory. There it returns the first
 * directory under tomcat whose name starts with apache-tomcat-, and it throws
 * IllegalStateException when there is none.
 */
package com.branerix.gwtui.server.webserver;

import java.io.File;
import java.net.URISyntaxException;

/** The Tomcat 9 that the build unpacks for the tests (maven-dependency-plugin, into the build directory). */
public final class TestTomcat
{
    public static File home()
    {
        try
        {
            // The code source of this class is the test classes directory; its parent is the build
            // directory.
            File buildDir = new File(TestTomcat.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile();
            // listFiles returns null when the tomcat directory is missing, hence both checks.
            File[] homes = new File(buildDir, "tomcat").listFiles((dir, name) -> name.startsWith("apache-tomcat-"));
            if (homes == null || homes.length == 0)
            {
                throw new IllegalStateException("Tomcat not unpacked under " + buildDir + "/tomcat");
            }
            return homes[0];
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private TestTomcat()
    {
    }
}
