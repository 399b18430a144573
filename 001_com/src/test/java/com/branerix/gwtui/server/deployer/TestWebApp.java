package com.branerix.gwtui.server.deployer;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.config.WebuiProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web application around the deployer in the tests: a servlet context whose ConfigPath is a configuration folder,
 * started and stopped through ContextListener, and the requests and responses the deployer reads and writes.
 */
final class TestWebApp
{
    /**
     * Backs the context's getAttribute, setAttribute and removeAttribute, so whatever
     * ContextListener stores in the context during initialization can be found again by
     * configManager() and by stop().
     */
    private final Map<String, Object> m_attributes = new HashMap<String, Object>();
    final ServletContext context;

    TestWebApp(final File configDir)
    {
        // Every ServletContext method not named in the switch answers null, so code under test
        // gets values only for the parameter, attribute, version, server and context-path calls
        // listed here.
        context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
                switch (method.getName())
                {
                    // Only the ConfigPath parameter is known, and it answers with the folder given
                    // to the constructor; any other parameter name gets null.
                    case "getInitParameter": return "ConfigPath".equals(args[0]) ? configDir.getPath() : null;
                    case "getAttribute": return m_attributes.get(args[0]);
                    // For a void method such as setAttribute the proxy drops whatever the handler
                    // returns, so returning the map's previous value has no effect on the caller.
                    case "setAttribute": return m_attributes.put((String) args[0], args[1]);
                    case "removeAttribute": return m_attributes.remove(args[0]);
                    case "getMajorVersion": return 3;
                    case "getMinorVersion": return 1;
                    case "getServerInfo": return "Apache Tomcat/9.0.98";
                    case "getContextPath": return "/webui";
                    default: return null;
                }
            });
        // The listener runs while the object is being built, so configManager() and
        // setDeployerSettings can be called right after construction.
        new ContextListener().contextInitialized(new ServletContextEvent(context));
    }

    ConfigManager configManager()
    {
        return ContextListener.getConfigManager(context);
    }

    /** Sets workbenchdeployer/&lt;name&gt; values; names ending in "password" are stored encrypted. */
    void setDeployerSettings(String... namesAndValues)
    {
        // The settings are read as name, value pairs, so an array of odd length makes
        // namesAndValues[i + 1] throw ArrayIndexOutOfBoundsException.
        WebuiProperties properties = configManager().getAndLockProperties();
        // Example: ("host", "h", "port", "8080") runs with i = 0 and i = 2, writing
        // workbenchdeployer/host = h and workbenchdeployer/port = 8080.
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            String path = "workbenchdeployer/" + namesAndValues[i];
            // The test is on the whole path, so a name such as "applicationservermanagerpassword"
            // goes through setPassword while "login" goes through setProperty.
            if (path.endsWith("password"))
            {
                properties.getGenericDeploymentSettings().setPassword(path, namesAndValues[i + 1]);
            }
            else
            {
                properties.getGenericDeploymentSettings().setProperty(path, namesAndValues[i + 1]);
            }
        }
        configManager().releasePropertiesLock(properties, true);
    }

    void stop()
    {
        // Runs the listener's shutdown on the same context the constructor initialized; the
        // deployer test calls this from its @After method.
        new ContextListener().contextDestroyed(new ServletContextEvent(context));
    }

    ServletConfig servletConfig()
    {
        // Answers only getServletContext, with this app's context, so a servlet's init can reach
        // the ConfigManager set up in the constructor; getInitParameter and all other methods
        // return null.
        return (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ServletConfig.class },
            (proxy, method, args) -> "getServletContext".equals(method.getName()) ? context : null);
    }

    /** A request whose body is the archive. */
    static HttpServletRequest upload(byte[] archive)
    {
        final ByteArrayInputStream in = new ByteArrayInputStream(archive);
        final ServletInputStream stream = new ServletInputStream()
        {
            // Returns -1 once the array is used up, as ByteArrayInputStream does, which ends the
            // servlet's reading.
            @Override public int read() { return in.read(); }
            // isFinished turns true once every byte has been read, and isReady is always true
            // because the data is already in memory, so no ReadListener is needed.
            @Override public boolean isFinished() { return in.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(ReadListener listener) { }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(TestWebApp.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> "getInputStream".equals(method.getName()) ? stream : null);
    }

    /** A response whose text goes to the writer. */
    static HttpServletResponse response(StringWriter text)
    {
        // The PrintWriter wraps the StringWriter directly, with no buffer in between, so text the
        // code under test writes shows up in the caller's StringWriter without a flush.
        final PrintWriter writer = new PrintWriter(text);
        return (HttpServletResponse) Proxy.newProxyInstance(TestWebApp.class.getClassLoader(),
            new Class<?>[] { HttpServletResponse.class },
            (proxy, method, args) -> "getWriter".equals(method.getName()) ? writer : null);
    }

    /** A war with one page, index.html. */
    static byte[] war(String page) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream at the end of the try block writes the archive's central
        // directory, which must happen before toByteArray for the bytes to form a complete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
