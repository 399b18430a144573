package com.branerix.gwtui.server;

import com.branerix.erpln.stub.ErpLnServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The ERP LN stand-in started as the README starts it, with the settings of
 * stubs/erpln-server/sample-data/erpln-server.properties (its files taken from stubs/erpln-server), but on a free
 * loopback port (socketout too) and with its server files in a folder of the test.
 */
public final class TestErpLn
{
    private static final File HOME = new File("../stubs/erpln-server");

    private TestErpLn()
    {
    }

    /**
     * @param a_settings settings that differ from the sample's: name, value, ...
     * @return the started stand-in
     */
    public static ErpLnServer start(File a_files, String... a_settings) throws IOException
    {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(HOME, "sample-data/erpln-server.properties")))
        {
            settings.load(in);
        }
        // Each value that names an existing path under the stubs folder is made a path under it,
        // so the sample's relative settings work from the test's working directory.
        for (String name : settings.stringPropertyNames())
        {
            if (new File(HOME, settings.getProperty(name)).exists())
            {
                settings.setProperty(name, new File(HOME, settings.getProperty(name)).getPath());
            }
        }
        // Port 0 lets the system pick a free port; getPort() gives the one in use.
        settings.setProperty(ErpLnServer.PORT, "0");
        settings.setProperty(ErpLnServer.SOCKETOUT_PORT, "0");
        settings.setProperty(ErpLnServer.FILES, a_files.getPath());
        // Settings are read as name/value pairs and override the sample's values; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < a_settings.length; i += 2)
        {
            settings.setProperty(a_settings[i], a_settings[i + 1]);
        }
        ErpLnServer server = new ErpLnServer(settings);
        server.start();
        return server;
    }
}
